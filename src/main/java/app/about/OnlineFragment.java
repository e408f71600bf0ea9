/*
 * Shows live readings from the selected Bluetooth reader. On creation it shows a loading dialog
 * and, if the device is bonded, starts a connection thread. That thread finds the reader by the
 * "mac" extra, starts a ValueTables thread, saves the device in devinfo, labels model and serial,
 * and schedules a once-a-second task. The task reads entry 0 of the static ValueTables data and
 * posts it to uiHandler, which fills the value and unit views and refreshes the list. onDestroy
 * cancels the timer, clears both handlers, sends the ValueTables handler message 2 and closes the
 * paired readers.
 */
package app.about;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fix.FixService.R;

import app.core.AbstractComm;
import app.core.BluetoothReader;
import app.core.CardReader;
import app.core.VirtualReader;
import app.data.ValueTables;
import app.dialog.DividerItemDecoration;
import app.dialog.LoadingDialog;
import app.error.ProtocolException;
import app.protocol.CodeTableCodec;
import app.reader.PairedReader;
import app.view.adapter.ChannelAdapter;
import store.device.DatabaseHelper;
import store.device.DeviceDao;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

//继承Fragment才能使用fragment的功能
public class OnlineFragment extends Fragment {
    public static final String TAG = OnlineFragment.class.getSimpleName();

    public ChannelAdapter dataAdapter;
    public RecyclerView recyclerView;
    public TextView typeView;
    public TextView unitView;
    public TextView valueView;
    public LoadingDialog loadingDialog;
    /**
     * Set on the connection thread. It stays null until a reader with the requested address is
     * found.
     */
    public CardReader connectedReader = null;
    /**
     * Stays null when no reader was found. onDestroy checks this before touching it.
     */
    public ValueTables communicationThread = null;
    public TimerTask refreshTask;
    public Timer refreshTimer;
    /**
     * Mode read from the reader after connecting. The refresh task compares it with
     * ValueTables.mode.
     */
    public int currentMode = 0;
    /**
     * Shows whether readings have been seen. Only the refresh task changes it.
     */
    public int dataState = 0;
    public Toolbar toolbar;

    /**
     * The handler is created without a looper argument, so it handles messages on the thread that
     * constructs the fragment. Only what = 0 is handled, taking the "Value" and "Unit" strings
     * from the message data.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                valueView.setText(msg.getData().getString("Value"));
                unitView.setText(msg.getData().getString("Unit"));
                dataAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String loadingMessage = getResources().getString(R.string.LoadingInProgress) + "...";
        //初始化loadingDialog
        loadingDialog = new LoadingDialog(requireContext(), loadingMessage, R.mipmap.ic_dialog_loading);
        // The dialog is closed in the connection thread: in finally on success, or on the UI
        // thread before finish on failure. With no bond there is no connection, so it closes here.
        loadingDialog.show();
        //判断设备是否已配对
        if (BluetoothReader.device.getBondState() == BluetoothDevice.BOND_BONDED) {
            // Communication starts only when the selected device reports BOND_BONDED. Otherwise no
            // thread or timer is created.
            this.beginCommunication();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_online, container, false);
        //寻找界面上对应的视图
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        //获取actionBar，给顶栏上添加返回按钮，之后再给顶栏返回按钮添加事件
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The home-up arrow was just enabled on this toolbar as the action bar. Its click is
        // routed to the activity's back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().onBackPressed();
            }
        });

        recyclerView = view.findViewById(R.id.channel_recycler);
        //设置列表布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //设置素材分割线
        int orientation = 3;
        int dividerHeight = 3;
        int color = Color.parseColor("#b3d2eb"); //颜色
        int leftInset = 60;
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), orientation, dividerHeight, color, leftInset)); //添加分割线
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            }
        });

        //调整列表的条目动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are off and their duration is zero, so the once-a-second
        // notifyDataSetChanged calls redraw rows without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        dataAdapter = new ChannelAdapter(requireContext());
        recyclerView.setAdapter(dataAdapter);

        //寻找设备类型、数据和单位的textview
        typeView = view.findViewById(R.id.type_textview);
        valueView = view.findViewById(R.id.value_textview);
        unitView = view.findViewById(R.id.unit_textview);

        return view;
    }

    /**
     * Teardown runs from the producers inward. Cancelling the task and timer stops new messages,
     * and clearing uiHandler drops updates still queued for these views. The ValueTables handler
     * is then cleared and sent what = 2, and last the paired readers are closed.
     */
    @Override
    public void onDestroy() {
        // refreshTask is null when communication never began because the device was not bonded,
        // and refreshTimer until the connection succeeded.
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.communicationThread != null) {
            // The ValueTables handler is used only when not null. Otherwise no message is sent,
            // but the readers are still closed.
            if (this.communicationThread.handler != null) {
                this.communicationThread.handler.removeCallbacksAndMessages(null);
                this.communicationThread.handler.obtainMessage(2).sendToTarget();
            }

            try {
                // Readers are closed in list order. A ProtocolException ends the loop at that
                // reader and is only printed.
                for (PairedReader reader : BluetoothReader.pairedReaders) {
                    reader.close();
                }
            } catch (ProtocolException ex) {
                ex.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Call this after loadingDialog exists and while the fragment is attached, since the thread
     * and the task call requireActivity. The "mac" extra is read on the calling thread and
     * captured by the connection thread.
     */
    public void beginCommunication() {
        Log.d(TAG, "beginCommunication");
        String mac = requireActivity().getIntent().getStringExtra("mac");

        Thread connectionThread = new Thread() {
            // Tells the finally block whether this thread should dismiss the loading dialog.
            public boolean isCommunicationSuccess = false;

            @Override
            public void run() {
                try {
                    Log.w(TAG, "current thread： " + Thread.currentThread());
                    // The reader is looked up by the intent's address. A null result becomes a
                    // ProtocolException, so the shared failure path below handles it.
                    connectedReader = BluetoothReader.searchReader(mac);
                    new VirtualReader();
                    if (connectedReader == null) {
                        throw new ProtocolException(0x110003L);
                    } else {
                        isCommunicationSuccess = true;
                        // ValueTables runs as its own thread over the found reader. The refresh
                        // task reads its static errorCodes, values, units and mode.
                        communicationThread = new ValueTables(connectedReader);
                        communicationThread.start();

                        //获取型号和编号
                        String model = AbstractComm.modelName;
                        String serialNumber = BluetoothReader.activeReader.getSerialNumber();

                        // The devinfo row takes id and sn from the first paired reader's device
                        // address and name, devtype from the model, and an empty username that a
                        // rename can later set. A failed insert is only printed, and communication
                        // goes on.
                        ContentValues values = new ContentValues();
                        values.put("id", BluetoothReader.pairedReaders.get(0).device.getAddress());
                        values.put("sn", BluetoothReader.pairedReaders.get(0).device.getName());
                        values.put("devtype", model);
                        values.put("username", "");

                        try {
                            // 获取一个可写的db对象
                            DeviceDao.database = DatabaseHelper.getInstance().getWritableDatabase();
                            DeviceDao.database.insert("devinfo", null, values);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Views may only be changed on the UI thread, so the model and serial
                        // label is set there from the captured locals.
                        requireActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Only for one specific process name are two model
                                                        // codes shown under combined display names. Any
                                                        // other name or model shows the raw model.
                                                        String packName = requireActivity().getApplicationInfo().processName;
                                                        String typeName = model;

                                                        //打包版本包与设备型号对应表
                                                        if (packName.equals("com.fix.ESA")) {
                                                            if (model.equals("F211")){
                                                                typeName = "MF8 / MF16";
                                                            } else if (model.equals("F201")) {
                                                                typeName = " PF12 / PF20";
                                                            }
                                                        }
                                                        //显示的详细信息型号/编号
                                                        typeView.setText(typeName + " / " + serialNumber);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                            //新的计时器
                            refreshTimer = new Timer();
                            // Runs refreshTask at once and then every 1000 ms on the timer's own
                            // thread.
                            refreshTimer.schedule(refreshTask, 0, 1000);

                            // The reader is asked for its mode with a CodeTableCodec of 6, and the
                            // Byte reply is unboxed into currentMode. The channel list is then
                            // rebuilt for that device type and mode on the UI thread.
                            Byte mode = connectedReader.exchange(new CodeTableCodec(6), null);
                            currentMode = mode.byteValue();
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dataAdapter.updateItems(BluetoothReader.activeReader.deviceType, currentMode);
                                    dataAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                } catch (ProtocolException ex) {
                        DeviceDao.queryAll();
                        // The toast, dismiss and finish run on the UI thread, whose looper shows the
                        // toast. isCommunicationSuccess ends up false, so finally does not dismiss
                        // again.
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(requireActivity().getBaseContext(), getString(R.string.CommunicationFailed),
                                Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                                requireActivity().finish();
                            }
                        });
                        ex.printStackTrace();
                        isCommunicationSuccess = false;
                    } finally {
                        if (isCommunicationSuccess) {
                            loadingDialog.dismiss();
                        }
                    }
            }
        };
        connectionThread.setName("DisplayThread");

        // Each tick reads entry 0 of the shared ValueTables data and posts a what = 0 message
        // carrying "Value" and "Unit". It is assigned before the connection thread starts, which
        // schedules it.
        refreshTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                // Only entry 0 is shown. With no entries at all the value is "****", and an entry
                // 0 whose error code is above 0 shows "----".
                Byte key = 0;
                //检查第一项的错误代码
                if (ValueTables.errorCodes.size() > 0) {
                    if (ValueTables.errorCodes.get(key).longValue() > 0L) {
                        bundle.putString("Value", "----");
                        bundle.putString("Unit", "");
                    } else {
                        // The pattern gives at least one integer digit and exactly two decimals.
                        // For example, 3.14159 becomes "3.14" and 0.5 becomes "0.50".
                        String value = new DecimalFormat("#0.00").format(ValueTables.values.get(key));
                        bundle.putString("Value", value);
                        bundle.putString("Unit", ValueTables.units.get(key));
                        //检查mode更新list
                        if (currentMode != ValueTables.mode) {
                            // The list is rebuilt only when ValueTables.mode differs from the last
                            // mode seen. This happens on the UI thread because this code runs on
                            // the timer thread.
                            currentMode = ValueTables.mode;
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dataAdapter.updateItems(BluetoothReader.activeReader.deviceType, currentMode);
                                    dataAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    // dataState goes from 0 to 1 on the first tick with data, and from 1 to 2 on
                    // the first empty tick after that. It never goes back.
                    if (dataState == 0)
                        dataState = 1;
                } else {
                    bundle.putString("Value", "****");
                    bundle.putString("Unit", "");
                    if (dataState == 1) {
                        dataState = 2;
                    }
                }

                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        };
        connectionThread.start();
    }

}
