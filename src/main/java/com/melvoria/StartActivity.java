/*
 * Lists Bluetooth card readers for the user. On creation, bonded readers whose names pass
 * BluetoothReader.isMagIdA5 fill the paired list. The search button starts classic discovery, and
 * results arrive through discoveryReceiver. Found devices are sorted by BluetoothReader.modelOf:
 * model 2 joins the paired list, unbonded model 1 devices join the available list, and a matching
 * reader that finishes bonding also joins the paired list. Before discovery, a search click checks
 * BLE support, adapter state, location and location permission in turn. Under one package name, a
 * privacy dialog appears while the stored privacy_agreed flag is false, and the version line
 * carries a policy link.
 */
package com.melvoria;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fix.FixService.R;

import app.base.BaseActivity;

import app.core.BluetoothReader;
import app.core2.PermissionRequestCodes;
import app.core2.PermissionRequestRunnable;
import app.about.DeviceItemClickListener;
import app.about.DeviceSlideListener;
import app.about.EmptyItemClickListener;
import app.about.PrivacyDialogClickListener;
import app.about.PrivacyLinkSpan;
import app.about.PrivacyPolicySpan;
import app.about.StartDialogClickListener;
import app.view.adapter.AvailableAdapter;
import app.view.adapter.PairedAdapter;
import app.error.ProtocolException;
import store.device.DatabaseHelper;
import store.device.DeviceDao;
import androidx.core.content.PermissionChecker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 首页
 */
public class StartActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "StartActivity";

    public Context context = this;

    /**
     * 扫描出来的刷卡器
     */
    static public ArrayList<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    /**
     * 已经配对的刷卡器
     */
    static public ArrayList<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();

    /**
     * 已配对列表显示的刷卡器名称
     */
    public ArrayList<String> pairedNames = new ArrayList<String>();

    /**
     * 已配对列表显示的刷卡器说明
     */
    public ArrayList<String> pairedDetails = new ArrayList<String>();

    /**
     * 可用列表显示的刷卡器
     */
    public ArrayList<String> availableNames = new ArrayList<String>();

    /**
     * 已配对列表
     */
    public ListView pairedListView;

    /**
     * 配对列表适配器
     */
    public PairedAdapter pairedAdapter;

    /**
     * 可用列表
     */
    public ListView availableListView;

    /**
     * 可用列表适配器
     */
    public AvailableAdapter availableAdapter;

    /**
     * 已配对标题
     */
    public LinearLayout pairLayout;

    /**
     * 搜索按钮
     */
    public Button searchButton;

    /**
     * 扫描按钮
     */
    public Button scanButton;

    /**
     * Visible only while a search runs: shown in onClick once discovery starts, hidden again in
     * stopSearch.
     */
    public ProgressBar progressBar;
    public long lastClickTime = System.currentTimeMillis();

    /**
     * 提示打开手机位置的对话框
     */
    public AlertDialog locationDialog;

    /**
     * 蓝牙搜索广播
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action picks the branch; the device extra is read up front but is used only by
            // the FOUND and BOND_STATE_CHANGED branches.
            final String action = intent.getAction();
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int model;

            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                if (device == null)
                {
                    Log.e(TAG,"Bluetooth device is null !");
                    return;
                }

                // A device with no name is dropped, because the name drives both model detection
                // and the text shown in the lists.
                String name = device.getName();
                if (name == null)
                    return;

                Log.i(TAG, String.format("Bluetooth found. Name: %s  Address: %s",
                        device.getName(),
                        device.getAddress()));

                // Only models 1 and 2 are kept below; any other value returns without touching the
                // lists.
                model = BluetoothReader.modelOf(name);
                // 型号2为硬件刷卡器
                boolean isBleMeter = model == 2;

                if (isBleMeter)
                {
                    //----------------------- 硬件刷卡器 -----------------------

                    // 如果配对列表中已经有这个设备了，就忽略
                    if (pairedDevices.contains(device))
                        return;
                    // 加入到已配对列表
                    else
                    {
                        // addDeviceToList appends to pairedNames and pairedDetails, and
                        // pairedDevices is appended right after, so index i in all three lists
                        // refers to the same reader.
                        addDeviceToList(DeviceDao.queryAll(), device);
                        pairedDevices.add(device);
                        // The paired header appears as soon as at least one name is listed.
                        pairLayout.setVisibility(pairedNames.isEmpty() ? View.GONE : View.VISIBLE);
                        pairedAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    //----------------------- 其他刷卡器 -----------------------
                    // 只有型号1的刷卡器才加入可用列表
                    boolean isClassicMeter = model == 1;
                    if (!isClassicMeter)
                        return;

                    // 将未配对的刷卡器，添加到可用列表
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED)
                    {
                        // BluetoothDevice equality compares addresses, so a reader reported
                        // several times during one discovery is listed only once.
                        if (!scannedDevices.contains(device))
                        {
                            scannedDevices.add(device);
                            // Each entry shows the name and the address on two lines, in the same
                            // order as scannedDevices, so a list position maps back to its device.
                            availableNames.add(device.getName() + "\n" + device.getAddress());
                            availableAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
            {
                Log.d(TAG, "BluetoothAdapter has started the remote device discovery process.");
                // The button switches to the stop label only if the adapter still reports
                // discovery, so a start broadcast that arrives after a cancel leaves the label
                // alone.
                if (BluetoothReader.adapter.isDiscovering())
                {
                    searchButton.setText(getString(R.string.StopSearch));
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                Log.d(TAG, "BluetoothAdapter has finished the remote device discovery process.");
                // Discovery ending on its own resets the button text and hides the spinner, the
                // same as a manual stop.
                stopSearch();
            }
            else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // Adapter state changes are only logged; the lists are not refreshed here.
                Log.d(TAG, "The state of BluetoothAdapter has been changed.");
            }
            else if(BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action))
            {
            }
            else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
            {
                // A bond broadcast that carries no device extra is ignored.
                if (device == null)
                    return;

                // While bonding is in progress nothing changes. Only the BONDED state adds the
                // device, and only a meter not listed yet; BOND_NONE is ignored.
                if (device.getBondState() == BluetoothDevice.BOND_BONDING)
                {
                    return;
                }
                else if(device.getBondState() == BluetoothDevice.BOND_BONDED
                        && BluetoothReader.isMagIdA5(device.getName()) && !pairedDevices.contains(device))
                {
                    // As in the FOUND branch, the names are appended before the device, which
                    // keeps the three paired lists aligned by index.
                    Log.i(TAG, String.format("Bluetooth %s has bonded.", device.getName()));

                    // 把当前配对的设备从Dao中读出名称，绑定
                    addDeviceToList(DeviceDao.queryAll(), device);

                    pairedDevices.add(device);
                    pairLayout.setVisibility(pairedNames.isEmpty() ? View.GONE : View.VISIBLE);
                    pairedAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * onCreate() :
     * 1、绑定控件
     * 2、绑定适配器
     * 3、绑定事件(刷新列表点击事件、列表子项点击事件)
     * 4、刷新"已配对列表"
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_start);

        // The privacy dialog and the clickable policy link apply only when the package name equals
        // this exact string.
        if (getPackageName().equals("com.fix.FixService"))
        {
            // 显示隐私政策提示框
            boolean hasAgreed = getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("privacy_agreed", false);
            if (!hasAgreed)
            {
                // 显示对话框
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_privacy, null, false);
                // setCancelable(false) stops the back key and outside taps from closing the
                // dialog; the dialog object is handed to both button listeners instead.
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();

                // 设置隐私政策文本
                TextView tv_content = dialogView.findViewById(R.id.tv_content);
                String contentText;
                try
                {
                    // Reads the asset line by line and appends a newline after each line, so the
                    // loaded text always ends with a newline.
                    InputStream is = getAssets().open("privacy_text.txt");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ( (line = reader.readLine()) != null)
                        sb.append(line).append("\n");
                    contentText = sb.toString();
                    reader.close();
                    is.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The fallback text contains the same bracketed title, so the clickable span
                    // below is still applied when the asset cannot be read.
                    contentText = "为了保护您的隐私，请阅读《FixService用户隐私政策》。";
                }

                // 创建可点击的文本
                SpannableString spannableString = new SpannableString(contentText);
                String privacyPolicyText = "《FixService用户隐私政策》";
                // For example, if the title starts at index 10 of the text, the span covers 10 up
                // to 10 plus the title length; if the title is absent, start is -1 and no span is
                // set.
                int start = contentText.indexOf(privacyPolicyText);
                int end = start + privacyPolicyText.length();

                if (start != -1)
                    spannableString.setSpan(new PrivacyPolicySpan(this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv_content.setText(spannableString);
                // The movement method lets spans in the text react to taps, and the transparent
                // highlight hides the tap highlight.
                tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                tv_content.setHighlightColor(Color.TRANSPARENT);

                // 设置按钮点击事件
                dialogView.findViewById(R.id.btn_ok).setOnClickListener(new PrivacyDialogClickListener(this, dialog, 0));
                // 取消按钮
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new PrivacyDialogClickListener(this, dialog, 1));

                // The transparent window background lets the dialog layout's own background show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // The dialog takes 80% of the screen width, so a 1080-pixel-wide screen gives 864
                // pixels, truncated to an int.
                params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                dialog.getWindow().setAttributes(params);
                dialog.show();
            }
        }

        // 创建数据库
        new DatabaseHelper(this, "FixService", null, 1);

        // 创建列表适配器
        availableAdapter = new AvailableAdapter(this, availableNames);
        // The spinner starts hidden until a search begins.
        progressBar = findViewById(R.id.progress_circular);
        progressBar.setVisibility(View.INVISIBLE);
        availableListView = findViewById(R.id.available_listview);
        availableListView.setAdapter(availableAdapter);
        // Tapping an available entry is handled by DeviceItemClickListener, which gets this
        // activity and so can reach scannedDevices.
        availableListView.setOnItemClickListener(new DeviceItemClickListener(this));

        pairLayout = findViewById(R.id.pair_layout);
        // Hidden at first; refreshDevices and the receiver show it once a paired name exists.
        pairLayout.setVisibility(View.GONE);
        pairedAdapter = new PairedAdapter(this, pairedNames, pairedDetails);
        pairedListView = findViewById(R.id.paired_listview);
        pairedListView.setAdapter(pairedAdapter);
        pairedListView.setOnItemClickListener(new EmptyItemClickListener(this));
        // The adapter calls this listener for slide gestures on paired rows.
        pairedAdapter.listener = new DeviceSlideListener(this);

        scanButton = findViewById(R.id.scan_bt);
        // The scan button is hidden, so the search button is the only control onClick acts on.
        scanButton.setVisibility(View.GONE);

        searchButton = findViewById(R.id.search_bt);
        // 扫描按钮
        scanButton.setOnClickListener(this);
        // 搜索开始和停止按钮
        searchButton.setOnClickListener(this);

        // 刷新已配对的设备列表
        try
        {
            // refreshDevices throws when the device has no Bluetooth adapter; the exception is
            // caught, so the screen still loads with an empty paired list.
            refreshDevices();
        } catch (ProtocolException exception)
        {
            exception.printStackTrace();
        }

        // 显示版本号
        String versionName;
        try {
            // If the package info cannot be found, the fixed version string below is shown
            // instead.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.26";
        }

        TextView txtVersion = findViewById(R.id.txtVersion);
        if(getPackageName().equals("com.fix.FixService"))
        {
            String privacyPolicy = getResources().getString(R.string.PrivacyPolicy);
            String sVersion = "V " + versionName + " | " + privacyPolicy;
            SpannableString spannableString = new SpannableString(sVersion);
            // 获取“用户隐私协议”的位置索引
            int startIndex = sVersion.indexOf(privacyPolicy);
            // For example, with version 2.0 and the label Privacy, the text is "V 2.0 | Privacy",
            // so startIndex is 8 and endIndex is 15.
            int endIndex = startIndex + privacyPolicy.length();
            // 将“用户隐私协议”设置成下划线样式
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 给“用户隐私协议”添加点击事件
            PrivacyLinkSpan privacyLinkSpan = new PrivacyLinkSpan(this, txtVersion);
            // The underline span and the click span cover the same range, so the underlined words
            // are exactly the tappable ones.
            spannableString.setSpan(privacyLinkSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 更新 TextView 的文本
            txtVersion.setText(spannableString);
            txtVersion.setHighlightColor(Color.TRANSPARENT);
            txtVersion.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            // Other package names show the version alone, with no link.
            txtVersion.setText(String.format("V %s", versionName));
        }

        // 注册广播
        IntentFilter filter = new IntentFilter();
        // Discovery start and finish update the button and spinner, FOUND fills the lists, and
        // bond changes add newly paired readers.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // The receiver is registered for the activity's whole lifetime and unregistered in
        // onDestroy.
        registerReceiver(discoveryReceiver, filter);
    }

    /**
     * 刷新已配对列表
     * @throws ProtocolException protocol exception
     */
    public final void refreshDevices() throws ProtocolException
    {
        // The default adapter is stored in the shared BluetoothReader.adapter, which the receiver,
        // onClick and stopSearch all read later.
        BluetoothReader.adapter = BluetoothAdapter.getDefaultAdapter();
        if (BluetoothReader.adapter == null)
            throw new ProtocolException(0x110005L);

        // After the clear, the static field is replaced with a new filtered list, so only bonded
        // devices that pass isMagIdA5 remain.
        pairedDevices.clear();
        ArrayList<BluetoothDevice> devices =  new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> bondedDevices = BluetoothReader.adapter.getBondedDevices();
        for (BluetoothDevice dev : bondedDevices)
        {
            if (BluetoothReader.isMagIdA5(dev.getName()))
                devices.add(dev);
        }
        pairedDevices = devices;

        // Both display lists are emptied before the rebuild, which keeps them the same length as
        // pairedDevices.
        pairedNames.clear();
        pairedDetails.clear();

        // 已经连接过的刷卡器，设置成可显示更改的内容
        ArrayList<DeviceDao.DeviceRecord> list = DeviceDao.queryAll();
        // The record list is queried once and reused for every device.
        for(BluetoothDevice device : pairedDevices)
            addDeviceToList(list, device);
        // With no matching bonded reader, the paired header stays hidden.
        pairLayout.setVisibility(pairedNames.isEmpty() ? View.GONE : View.VISIBLE);
        pairedAdapter.notifyDataSetChanged();
    }

    /**
     * 将蓝牙信息添加到显示列表
     * @param list 数据库中的设备记录列表
     * @param device 扫描到的蓝牙设备
     */
    public final void addDeviceToList(ArrayList<DeviceDao.DeviceRecord> list, BluetoothDevice device)
    {
        // The first record whose serialNumber contains the device name wins. For example, a device
        // named A5-01 matches a record with serial SN-A5-01, so that serial and its username are
        // shown.
        DeviceDao.DeviceRecord matchedRecord = null;
        String name = device.getName();
        // With no records, the loop is skipped and the device's own name is used.
        if (!list.isEmpty())
        {
            for (DeviceDao.DeviceRecord record : list)
            {
                if (record.serialNumber.contains(name))
                {
                    matchedRecord = record;
                    break;
                }
            }
        }

        // Exactly one name and one detail are appended in either branch, which keeps pairedNames
        // and pairedDetails the same length.
        if (matchedRecord != null)
        {
            // 设置显示新的名称
            pairedNames.add(matchedRecord.serialNumber);
            pairedDetails.add(matchedRecord.username);
        }
        else
        {
            // 使用原始名称
            pairedNames.add(device.getName());
            pairedDetails.add("");
        }
    }

    /**
     * 按钮点击事件
     * @param view button
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        boolean ok;

        // Only the search button is handled; clicks from any other view do nothing.
        if (id == R.id.search_bt)
        {
            /**
             * 搜索/停止搜索蓝牙设备 :
             * 1、检查蓝牙是否开启
             *      1.1 没开启蓝牙 --> 开启蓝牙
             * 2、检查位置是否打开
             *      2.1 没有打开位置 --> 弹出"请打开位置"对话框
             * 3、检查定位权限
             * 4、清空扫描列表，开始搜索蓝牙
             */

            // 已经开始搜索了，点了按钮就停止
            if (BluetoothReader.adapter != null && BluetoothReader.adapter.isDiscovering())
            {
                // While discovery is running, the same button acts as a stop button.
                stopSearch();
                return;
            }

            // 是否支持蓝牙4.0(BLE)
            ok = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            // Without the BLE feature, a toast is shown and the search goes no further.
            if (!ok)
            {
                Toast.makeText(this, getString(R.string.NotSupportBle), Toast.LENGTH_LONG).show();
            }

            // 蓝牙不可用，不执行下务
            if (!ok)
                return;

            // 蓝牙
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter means there is no Bluetooth hardware; otherwise the search continues
            // only if the adapter is switched on.
            if (bluetoothAdapter == null)
            {
                ok = false;
                Toast.makeText(this, getString(R.string.NotSupportBle), Toast.LENGTH_LONG).show();
            }
            else
            {
                // 是否已经打开
                ok = bluetoothAdapter.isEnabled();
            }

            // 蓝牙不可用，不执行下务
            if (!ok)
            {
                // 请求打开蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 100);
                // Request code 4 is the one onActivityResult logs. The search itself is not
                // resumed, so the user has to tap search again after Bluetooth is on.
                startActivityForResult(enableBtIntent, 4);
                return;
            }

            // 检查手机是否开启位置
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // An enabled GPS provider counts as location on; otherwise any enabled GPS or network
            // provider also counts.
            ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!ok)
            {
                List<String> accessibleProviders = locationManager.getProviders(true);
                ok = accessibleProviders.contains(LocationManager.GPS_PROVIDER) || accessibleProviders.contains(LocationManager.NETWORK_PROVIDER);
            }

            if (!ok)
            {
                // The location dialog is built once and reused on later clicks.
                if (locationDialog == null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.TurnOnLocationTitle);
                    builder.setMessage(R.string.TurnOnLocationMessage);
                    builder.setPositiveButton(R.string.On, new StartDialogClickListener(this, 0));
                    builder.setNegativeButton(R.string.Cancel, new StartDialogClickListener(this,1));
                    locationDialog = builder.create();
                }
                locationDialog.show();
                return;
            }

            // 是否需要请求定位权限
            ok = true;
            // The runtime permission is checked only from API 23 on; below that, ok stays true and
            // the request branch is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ok = PermissionChecker.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!ok)
            {
                String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };
                int size = permissions.length;
                int requestCode = PermissionRequestCodes.LOCATION;
                // Rejects any null or empty permission name before the request is made.
                for (int i = 0; i < size; i++)
                    if (TextUtils.isEmpty(permissions[i]))
                        throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(permissions, requestCode);
                else
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new PermissionRequestRunnable(permissions, this, requestCode));
                // The search stops here; the result arrives in onRequestPermissionsResult, and the
                // user taps search again after granting.
                return;
            }

            // 已有定位权限，开始搜索
            Log.d(TAG, "Start search bluetooth.");
            // This relies on refreshDevices having stored a non-null adapter in
            // BluetoothReader.adapter during onCreate.
            availableNames.clear();

            // 如果正在搜索，先取消
            if (BluetoothReader.adapter.isDiscovering())
                BluetoothReader.adapter.cancelDiscovery();

            // Start discovery
            BluetoothReader.adapter.startDiscovery();
            progressBar.setVisibility(View.VISIBLE);
            // The receiver runs on the main thread like this click handler, so the lists are
            // emptied before any found broadcast is handled.
            scannedDevices.clear();
            availableNames.clear();
            availableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 4 matches the enable-Bluetooth request above; the result is only logged.
        if (requestCode == 4)
        {
            Log.w(TAG, "Request enable bt result: " + resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onDestroy() :
     * 解除绑定的广播
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering here pairs with the registerReceiver call in onCreate.
        unregisterReceiver(discoveryReceiver);
    }

    /**
     * 权限请求回调
     * @param requestCode 请求码
     * @param permissions 请求权限
     * @param grantResults 请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == PermissionRequestCodes.LOCATION)
        {
            // Only the first result is checked; an empty results array, as from a cancelled
            // request, shows no toast.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, getString(R.string.RequestLocationPermissionDenied), Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode == 2)
        {
            // Request code 2 gets its own denial message about background location.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, getString(R.string.RequestBackgroundLocationPermissionDenied), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 重新显示时，关闭打开位置的提示框
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Dismissing on resume means the next search click checks location again and reshows the
        // dialog if location is still off.
        if (locationDialog != null && locationDialog.isShowing())
            locationDialog.dismiss();
    }

    public final void stopSearch()
    {
        Log.d(TAG, "Stop search bluetooth.");

        // Safe to call when no discovery is running: the cancel is skipped, but the button label
        // and spinner are still reset.
        if (BluetoothReader.adapter.isDiscovering())
            BluetoothReader.adapter.cancelDiscovery();

        searchButton.setText(getString(R.string.Search));
        progressBar.setVisibility(View.INVISIBLE);
    }
}
