/*
 * Handles a tap on a scanned device. It stops the scan, selects the device on BluetoothReader and
 * opens MainActivity with the device address in the "mac" extra. It then may drop the row from the
 * scanned list.
 */
package app.about;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.core.BluetoothReader;

import com.melvoria.MainActivity;
import com.melvoria.StartActivity;

/**
 * 为用户点击已响应的设备的事件定义实现
 */
public class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    public final StartActivity activity;

    public DeviceItemClickListener(StartActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap connects only when an earlier tap was recorded and is more than 500 ms old. A
     * lastClickTime of 0 means no earlier tap, so that tap only stores its time. For example, taps
     * at 1000 and 1600 ms are 600 ms apart and connect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 与上次点击间隔超过500ms才连接
        if (activity.lastClickTime != 0 && System.currentTimeMillis() - activity.lastClickTime > 500) {
            activity.stopSearch();

            BluetoothDevice device = StartActivity.scannedDevices.get(position);

            BluetoothReader.selectDevice(device);

            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("mac", device.getAddress());
            activity.startActivity(intent);

            if (BluetoothReader.shouldHideAfterConnect(device.getName())) {
                // The device list and the name list lose the same index, which keeps them aligned
                // by position for the adapter.
                StartActivity.scannedDevices.remove(position);
                activity.availableNames.remove(position);
                activity.availableAdapter.notifyDataSetChanged();
            }
        }

        // Stored on every tap, whether or not it connected, so the next tap is timed from this
        // one.
        activity.lastClickTime = System.currentTimeMillis();
    }
}
