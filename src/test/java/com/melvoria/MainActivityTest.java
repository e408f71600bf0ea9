/*
 * Drives MainActivity under Robolectric against MeterStandIn meters and checks what its screens
 * show and store. Each test opens a meter through Host, which yields the activity. It then reaches
 * into the OnlineFragment, the settings rows or the pages, using Host.waitFor until asynchronous
 * readings reach the views. Tests read static state such as BluetoothReader.activeReader and
 * MeterStandIn.meters, so Host.freshProcess runs both before and after every test.
 */
package com.melvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fix.FixService.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.about.OnlineFragment;
import app.core.BluetoothReader;
import app.core.ReaderF201;
import app.settings.ParamViewHolder;
import host.Host;
import meter.MeterStandIn;
import store.device.DeviceDao;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own meter and may
     * mutate it freely; 201 matches the F201 label and the ReaderF201 asserted below.
     */
    private final MeterStandIn meter = new MeterStandIn("00:11:22:33:44:01", "FixMeter-0001", 201);

    @Before
    public void setUp() {
        Host.freshProcess();
    }

    @After
    public void tearDown() {
        // The same reset also runs in tearDown because JUnit runs @After even when the test body
        // throws, so a failed test still ends with the reset.
        Host.freshProcess();
    }

    @Test
    public void showsLiveReadingsAndRecordsTheMeter() {
        // false opens the meter over the classic link; the BLE test passes true and then expects
        // gattConnected.
        MainActivity main = Host.openMeter(meter, false);
        OnlineFragment online = Host.online(main);

        assertEquals("F201 / 20240201", online.typeView.getText().toString());
        assertEquals("12.50", online.valueView.getText().toString());
        assertEquals("Nm³/h", online.unitView.getText().toString());
        assertTrue(BluetoothReader.activeReader instanceof ReaderF201);
        // Channel rows fill in after the header values, so the wait polls until all eight rows of
        // this family exist and row 0 holds the first reading; asserting at once could meet an
        // unbound row whose view is still null.
        Host.waitFor(() -> online.dataAdapter.getItemCount() == 8 && online.dataAdapter.valueViews.get(0) != null
                && "1520.00".equals(online.dataAdapter.valueViews.get(0).getText().toString()));
        assertEquals("Nm³", online.dataAdapter.unitViews.get(0).getText().toString());

        // Opening the meter must store exactly one record, keyed by its Bluetooth address, with
        // the advertised name as serial number.
        ArrayList<DeviceDao.DeviceRecord> rows = DeviceDao.queryAll();
        assertEquals(1, rows.size());
        assertEquals(meter.address, rows.get(0).id);
        assertEquals("FixMeter-0001", rows.get(0).serialNumber);

        // the meter's flow changes and its consumption channel fails: both show a second later
        meter.values[0] = 20.25;
        // Both changes are written straight into the meter's arrays, so only a later read by the
        // activity can show them.
        meter.status[2] = 3;
        // Each poll advances the main looper clock by one second, so the wait ends only once the
        // new flow value and the failed row's dashes are both on screen.
        Host.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return "20.25".equals(online.valueView.getText().toString())
                    && "----".equals(online.dataAdapter.valueViews.get(0).getText().toString());
        });
    }

    @Test
    @Config(qualifiers = "h1280dp") // a screen tall enough for all fourteen rows
    public void fadRowsShowHumidityAndTemperatureInTheirUnits() {
        // 231 selects the family whose list has fourteen rows, against eight for 201.
        MeterStandIn fad = new MeterStandIn("00:11:22:33:44:02", "FixMeter-0002", 231);
        // The single byte 18 is written through set(3, 40, ...) before the meter is opened, so the
        // first read already sees it; the F201 test writes the same byte.
        fad.set(3, 40, new byte[]{18});
        OnlineFragment online = Host.online(Host.openMeter(fad, false));
        // There are two waits because the rows exist before their readings arrive: first the list
        // must reach fourteen rows, then row 12 must hold text.
        Host.waitFor(() -> online.dataAdapter.getItemCount() == 14);
        Host.waitFor(() -> online.dataAdapter.valueViews.get(12) != null
                && online.dataAdapter.valueViews.get(12).getText().length() > 0);
        // channelRow joins name, value and unit with spaces, so one assert covers all three views
        // of the row.
        assertEquals("FAD humidity: 45.00 %RH", channelRow(online, 10));
        assertEquals("FAD temperature: 20.00 °C", channelRow(online, 12));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void f201RowsShowPressureAndDensityInModeEighteen() {
        meter.set(3, 40, new byte[]{18});
        OnlineFragment online = Host.online(Host.openMeter(meter, false));
        // Row 4 is the last one read here, so waiting for its text also covers row 3.
        Host.waitFor(() -> online.dataAdapter.getItemCount() == 8 && online.dataAdapter.valueViews.get(4) != null
                && online.dataAdapter.valueViews.get(4).getText().length() > 0);
        assertEquals("Pressure: 101.30 kPa", channelRow(online, 3));
        assertEquals("1.20", online.dataAdapter.valueViews.get(4).getText().toString());
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void channelRowsTakeTheNamesOfANewDeviceFamily() {
        MainActivity main = Host.openMeter(meter, false);
        OnlineFragment online = Host.online(main);
        Host.waitFor(() -> online.dataAdapter.getItemCount() == 8);
        // The meter stays an F201, but the adapter is switched to the 231 family; the explicit
        // notify rebinds the visible rows, so row 4's name must come from the new family.
        online.dataAdapter.updateItems(231, 17);
        online.dataAdapter.notifyDataSetChanged();
        // findViewHolderForAdapterPosition returns null until the row is laid out again, hence the
        // wait.
        Host.waitFor(() -> online.recyclerView.findViewHolderForAdapterPosition(4) != null);
        TextView name = online.recyclerView.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.ch_name);
        assertEquals(main.getString(R.string.Frequency) + ":", name.getText().toString());
    }

    @Test
    public void aRecycledSettingsListRowShowsItsOwnTitle() {
        // Row 0 of the settings screen holds a list adapter.
        ParamViewHolder holder = Host.settingsRow(Host.openMeter(meter, false), 0);
        View first = holder.adapter.getView(0, null, holder.listView);
        // The first row's view goes back in as convertView for position 1, as ListView recycling
        // would, so the title must follow the position and not stay from the recycled view.
        View second = holder.adapter.getView(1, first, holder.listView);
        assertEquals(holder.rowTitles.get(1), ((TextView) second.findViewById(R.id.title_textview)).getText().toString());
    }

    @Test
    public void anUnbondedMeterLeavesNoLoadingDialogUp() {
        // The meter is never bonded in this test, so the activity opens on an unbonded device.
        new store.device.DatabaseHelper(Host.app(), "FixService", null, 1);
        // The selected device and the mac extra name the same address, as StartActivity does when
        // it opens a meter.
        BluetoothReader.selectDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(meter.address));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Host.app(), MainActivity.class).putExtra("mac", meter.address)).setup().get();
        // Even with no usable connection, the loading dialog must not be left up.
        assertFalse(Host.online(main).loadingDialog.isShowing());
    }

    /**
     * Reads the bound views of one adapter position and joins name, value and unit with single
     * spaces; the row must already be bound, or the lookups hit a null view.
     */
    private static String channelRow(OnlineFragment online, int position) {
        return online.dataAdapter.nameViews.get(position).getText() + " " + online.dataAdapter.valueViews.get(position).getText()
                + " " + online.dataAdapter.unitViews.get(position).getText();
    }

    @Test
    public void noMeterAtTheAddressToastsAndCloses() {
        new store.device.DatabaseHelper(Host.app(), "FixService", null, 1);
        meter.bond();
        // The meter is bonded and then removed from MeterStandIn.meters, so the address is paired
        // but nothing answers there.
        MeterStandIn.meters.clear();
        BluetoothReader.selectDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(meter.address));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Host.app(), MainActivity.class).putExtra("mac", meter.address)).setup().get();
        // The activity finishes asynchronously, so the wait comes before the last toast is read.
        Host.waitFor(main::isFinishing);
        assertEquals(main.getString(R.string.CommunicationFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsShowEachPageAndBackLeaves() {
        MainActivity main = Host.openMeter(meter, false);
        // Tabs map to pages as asserted: diagnose to pages[2], system to pages[3], setting to
        // pages[1] and online to pages[0].
        main.findViewById(R.id.tab_diagnose).performClick();
        // The page switch runs on the main looper, so it is idled before visibility is checked.
        Host.idle();
        assertTrue(main.pages[2].isVisible());
        assertFalse(main.pages[0].isVisible());
        main.findViewById(R.id.tab_system).performClick();
        Host.idle();
        // text_serial is found only once the system page's view exists.
        assertNotNull(main.findViewById(R.id.text_serial));
        assertTrue(main.pages[3].isVisible());
        main.findViewById(R.id.tab_setting).performClick();
        Host.idle();
        assertTrue(main.pages[1].isVisible());
        main.findViewById(R.id.tab_online).performClick();
        Host.idle();
        assertTrue(main.pages[0].isVisible());

        // Pressing every ImageButton child of the toolbar presses its navigation button without
        // needing an id; that press must finish the activity.
        androidx.appcompat.widget.Toolbar toolbar = Host.online(main).toolbar;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void bleMeterExchangesOverGattAndPromptsWhenTheLinkDrops() {
        BleService service = Robolectric.setupService(BleService.class);
        // Robolectric hands this binder to any bindService aimed at BleService, so MainActivity
        // talks to the real service instance set up above.
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), BleService.class), service.onBind(null));
        MeterStandIn ble = new MeterStandIn("00:11:22:33:44:0B", "FixBLE-000B", 231);
        MainActivity main = Host.openMeter(ble, true);
        // Over GATT the header must show the 231 family, just as the classic link does for 201.
        assertEquals("F231 / 20240231", Host.online(main).typeView.getText().toString());
        assertTrue(main.gattConnected);

        BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ble.address);
        // Status 0 with STATE_DISCONNECTED drops the link; the activity must answer with an alert
        // whose positive button finishes it.
        shadowOf(device).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        Host.idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }
}
