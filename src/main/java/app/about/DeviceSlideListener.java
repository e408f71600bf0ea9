/*
 * Reacts to slide gestures on rows of StartActivity's paired-device list. A slide start opens
 * MainActivity for that device. A slide move unbonds the device and erases its stored records and
 * its row. A slide end offers a rename that is saved in the devinfo table. Each handler finds the
 * device by position in pairedDevices, which must stay index-aligned with the activity's
 * pairedNames and pairedDetails lists.
 */
package app.about;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.fix.FixService.R;
import com.melvoria.MainActivity;
import com.melvoria.StartActivity;
import com.melvoria.View.WidgetView.SlideItemView;

import app.core.BluetoothReader;
import app.dialog.NameDialog;
import store.device.DatabaseHelper;
import store.device.DeviceDao;
import store.device.DeviceDao.DeviceRecord;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class DeviceSlideListener implements SlideItemView.SlideItemListener {
    public final StartActivity activity;

    public DeviceSlideListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onSlideStart(final int position) {
        // The scan stops before the connection screen opens. The address travels as the "mac"
        // extra that OnlineFragment reads.
        activity.stopSearch();

        BluetoothDevice device = StartActivity.pairedDevices.get(position);

        BluetoothReader.selectDevice(device);

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("mac", device.getAddress());
        activity.startActivity(intent);
    }

    @Override
    public void onSlideMove(final int position) {
        // Unbind device

        BluetoothDevice device = StartActivity.pairedDevices.get(position);

        try {
            // removeBond is found by reflection and invoked on the device. Any exception is
            // swallowed, so the records and the row are still removed when unbonding fails.
            Method m = device.getClass().getMethod("removeBond");
            m.setAccessible(true);
            m.invoke(device);
        } catch (Exception e) {
        }

        //删除数据库中对应的设备记录
        List<DeviceDao.DeviceRecord> devlist = DeviceDao.queryAll();//获取数据库所有设备对象列表
        // The first pass deletes every record whose id appears inside the device address.
        for (DeviceDao.DeviceRecord devInfo : devlist) {//迭代所有设备对象信息，符合某个条件进行删除
            if (device.getAddress().contains(devInfo.id)) {
                DeviceDao.deleteById(devInfo.id);
            }
        }
        List<DeviceDao.DeviceRecord> devlist2 = DeviceDao.queryAll();//获取数据库所有设备对象列表
        for (DeviceDao.DeviceRecord devInfo : devlist2) {//迭代所有设备对象信息，符合某个条件进行删除
            // The second pass reads a fresh list and deletes only the first record whose serial
            // number contains the row's name. The name must be read here, before the lists are
            // trimmed below.
            if (devInfo.serialNumber.contains(activity.pairedNames.get(position))) {
            {
                DeviceDao.deleteById(devInfo.id);
                break;
            }
        }
        }

        // All three lists lose the same index to stay aligned. The paired section is hidden once
        // no device remains.
        activity.pairedNames.remove(position);
        activity.pairedDetails.remove(position);
        StartActivity.pairedDevices.remove(position);

        activity.pairLayout.setVisibility(activity.pairedNames.isEmpty() ? View.GONE : View.VISIBLE);
        activity.pairedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSlideEnd(final int position) {
        //这里是重命名的代码
        NameDialog nameDialog = new NameDialog(activity.context, activity.pairedDetails.get(position), activity.context.getResources().getString(R.string.Rename));
        nameDialog.listener = new NameDialog.NameListener() {
            @Override
            public final void ok(String newName) {
                // Remove then insert at the same index keeps the details aligned by position with
                // pairedDevices.
                activity.pairedDetails.remove(position);
                activity.pairedDetails.add(position, newName);
                activity.pairedAdapter.notifyDataSetChanged();
                // 找到对应设备的记录，更新数据库中的名称
                String address = StartActivity.pairedDevices.get(position).getAddress();
                // Only the first record whose id contains the address gets the new username, and
                // the method returns after that one update. If no record matches, nothing is
                // written.
                Iterator<DeviceRecord> iterator = DeviceDao.queryAll().iterator();
                while (iterator.hasNext()) {
                    DeviceRecord record = iterator.next();
                    if (record.id.contains(address)) {
                        ContentValues values = new ContentValues();
                        values.put("username", newName);
                        (DeviceDao.database = DatabaseHelper.getInstance().getWritableDatabase()).update("devinfo", values, "id=?", new String[]{record.id});
                        return;
                    }
                }
            }

            @Override
            public void cancel() {

            }
        };
    }

    @Override
    public void onReset() {
    }
}
