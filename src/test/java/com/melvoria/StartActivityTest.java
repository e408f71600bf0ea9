/*
 * Checks StartActivity, the screen that lists paired and discovered meters. The tests cover its
 * privacy prompt, its search preconditions, and the slide menu that unpairs and renames meters, as
 * well as PrivacyPolicyActivity and schema upgrades of the device database. setUp resets through
 * Host.freshProcess and builds two MeterStandIn meters of different families. Tests bond them,
 * seed the devinfo table with storeDevice, and start the screen with agreedStart so no privacy
 * prompt appears. Bluetooth events arrive through sendBroadcast followed by Host.idle, so the
 * receivers have run before any assert. Rows are touched by finger gestures through Host, after
 * the screen's 500 ms input guard has passed.
 */
package com.melvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.fix.FixService.R;
import com.melvoria.View.WidgetView.SlideItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import host.Host;
import meter.MeterStandIn;
import store.device.DatabaseHelper;
import store.device.DeviceDao;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The two meters differ in address and in family code, 201 and 231, so the lists can tell them
     * apart by name.
     */
    private MeterStandIn office;
    private MeterStandIn lab;

    @Before
    public void setUp() {
        Host.freshProcess();
        // Both are rebuilt after Host.freshProcess, so no meter from a previous test remains.
        office = new MeterStandIn("00:11:22:33:44:01", "FixMeter-0001", 201);
        lab = new MeterStandIn("00:11:22:33:44:02", "FixMeter-0002", 231);
    }

    private static void storeDevice(String address, String sn, String username) {
        // Writes one devinfo row directly at schema version 1, bypassing DeviceDao, so a test can
        // seed stored names before the activity reads them; devtype is always F201, whatever the
        // meter.
        SQLiteDatabase db = new DatabaseHelper(Host.app(), "FixService", null, 1).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", address);
        values.put("sn", sn);
        values.put("devtype", "F201");
        values.put("username", username);
        db.insert("devinfo", null, values);
    }

    private static StartActivity agreedStart() {
        // Stores privacy_agreed before the activity is built; without it the first start shows the
        // privacy dialog. apply writes to disk later, but the in-memory preferences already hold
        // the value when the activity reads it.
        Host.app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).apply();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * The paired list's row on screen for this meter.
     */
    private static SlideItemView row(StartActivity start, String name) throws InterruptedException {
        Thread.sleep(600); // slide events within 500 ms of the row's creation are dropped
        // getChildAt counts only on-screen children, so the list index is shifted by the first
        // visible position; a row scrolled out of view would give null.
        return (SlideItemView) start.pairedListView.getChildAt(
                start.pairedNames.indexOf(name) - start.pairedListView.getFirstVisiblePosition());
    }

    /**
     * A finger slides the row right to left until its menu stands open.
     */
    private static void slideOpen(StartActivity start, SlideItemView row) {
        // The points are in window coordinates: the finger starts 10 px inside the row's right
        // edge and moves left in 40 px steps to 160 px in.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int right = at[0] + row.getWidth();
        Host.finger(start, row, right - 10, right - 40, right - 80, right - 120, right - 160);
        // A second of looper time lets the open animation finish before isOpened and the menu's
        // visible width are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(row.isOpened);
        Rect menu = new Rect();
        row.optLayout.getGlobalVisibleRect(menu);
        // A menu only partly slid out would show a visible rect narrower than its layout.
        assertEquals(row.optLayout.getWidth(), menu.width()); // the whole menu shows
    }

    @Test
    public void listsPairedMetersWithTheirStoredNames() {
        storeDevice(office.address, "FixMeter-0001", "Office");
        office.bond();
        lab.bond();
        // A bonded device that is not a MeterStandIn is added to the adapter's bonded set; the
        // list must still show only the two meters.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(headset);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        StartActivity start = agreedStart();

        assertEquals(2, start.pairedNames.size());
        assertEquals("Office", start.pairedDetails.get(start.pairedNames.indexOf("FixMeter-0001")));
        // A meter with no stored row gets an empty detail line, not null.
        assertEquals("", start.pairedDetails.get(start.pairedNames.indexOf("FixMeter-0002")));
        // The static pairedDevices is kept in the same order as pairedNames, so an index found by
        // name selects the matching device.
        assertEquals(start.pairedNames.indexOf("FixMeter-0002"), StartActivity.pairedDevices.indexOf(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lab.address)));
        assertEquals("V 1.26 | Privacy Policy", ((TextView) start.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals(android.view.View.VISIBLE, start.pairLayout.getVisibility());
    }

    @Test
    public void firstStartAsksForPrivacyAgreementOnce() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Without privacy_agreed, the prompt appears during setup.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        TextView content = prompt.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("《FixService用户隐私政策》"));
        // The OK button must both dismiss the prompt and store privacy_agreed.
        prompt.findViewById(R.id.btn_ok).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(first.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("privacy_agreed", false));

        // reset clears the latest-dialog record, so a null afterwards shows that the second start
        // opened no dialog at all.
        ShadowDialog.reset();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningThePrivacyPromptCloses() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Cancel closes the screen and leaves the flag unset, so the next start prompts again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(start.isFinishing());
        assertFalse(start.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("privacy_agreed", false));
    }

    @Test
    public void policyLinksOpenThePolicyWhichCloses() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The first ClickableSpan of the prompt text opens the policy; its Intent is kept to start
        // the policy page below.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent policy = shadowOf(start).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());

        TextView version = start.findViewById(R.id.txtVersion);
        Spanned versionText = (Spanned) version.getText();
        // The version label's span must open the same activity.
        versionText.getSpans(0, versionText.length(), ClickableSpan.class)[0].onClick(version);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // The page is built from the very intent the link produced, so any extras the link set
        // reach it.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        // The content view's second child is pressed next, and that press must finish the page.
        assertTrue(page.textView.getText().toString().contains("《FixService用户隐私政策》"));
        ((android.view.ViewGroup) shadowOf(page).getContentView()).getChildAt(1).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void searchChecksLocationThenPermission() {
        StartActivity start = agreedStart();
        LocationManager location = (LocationManager) start.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the tap shows the location dialog and discovery never starts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start.searchButton.performClick();
        assertTrue(start.locationDialog.isShowing());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // With the network provider back on, the tap moves past the location check; fine location
        // is denied, so it requests the permission with request code 1.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(Host.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        start.searchButton.performClick();
        assertEquals(1, shadowOf(start).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests, so the denial is delivered by hand; it
        // must toast and still leave discovery off.
        start.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(start.getString(R.string.RequestLocationPermissionDenied), ShadowToast.getTextOfLatestToast());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void searchNeedsBleAndBluetoothOn() {
        StartActivity start = agreedStart();
        // With Bluetooth off, the tap asks the system to enable it through ACTION_REQUEST_ENABLE
        // for a result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start.searchButton.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(start).getNextStartedActivityForResult().intent.getAction());

        // Without the BLE feature, the tap toasts NotSupportBle.
        shadowOf(start.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, false);
        start.searchButton.performClick();
        assertEquals(start.getString(R.string.NotSupportBle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFillsTheListsAndASecondTapStops() {
        StartActivity start = agreedStart();
        start.searchButton.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The started broadcast is sent by hand and handled during Host.idle before the label is
        // checked.
        start.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        Host.idle();
        assertEquals(start.getString(R.string.StopSearch), start.searchButton.getText().toString());

        BluetoothDevice classic = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:03");
        shadowOf(classic).setName("FixMeter-0003");
        BluetoothDevice ble = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:04");
        shadowOf(ble).setName("FixBLE-0004");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:05");
        shadowOf(other).setName("Headset");
        // Four ACTION_FOUND broadcasts arrive, with the first device sent twice.
        for (BluetoothDevice device : Arrays.asList(classic, ble, other, classic)) {
            start.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        Host.idle();
        // The found list holds that device once, as name and address joined by a newline; the
        // device named Headset is in neither list.
        assertEquals(new ArrayList<>(Arrays.asList("FixMeter-0003\n00:11:22:33:44:03")), start.availableNames);
        // The second device lands in pairedNames, not in the found list.
        assertEquals(Arrays.asList("FixBLE-0004"), start.pairedNames);

        // A second tap while discovering cancels discovery and brings back the Search label.
        start.searchButton.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(start.getString(R.string.Search), start.searchButton.getText().toString());
    }

    @Test
    public void bondedDuringSearchJoinsThePairedList() {
        StartActivity start = agreedStart();
        BluetoothDevice device = office.bond();
        // A BOND_STATE_CHANGED broadcast for a newly bonded meter adds it both to pairedNames and
        // to the static pairedDevices, without restarting the screen.
        start.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Host.idle();
        assertEquals(Arrays.asList("FixMeter-0001"), start.pairedNames);
        assertEquals(device, StartActivity.pairedDevices.get(0));
    }

    @Test
    public void aBondedHeadsetOrAListedMeterIsNotAddedAgain() {
        office.bond();
        StartActivity start = agreedStart();
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // The headset is bonded but is not a meter, and the office meter is already listed at
        // startup; neither broadcast may add a row.
        for (BluetoothDevice device : Arrays.asList(headset, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(office.address))) {
            start.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        Host.idle();
        assertEquals(Arrays.asList("FixMeter-0001"), start.pairedNames);
        assertEquals(1, StartActivity.pairedDevices.size());
    }

    @Test
    public void locationPromptOpensTheSettingsForTheirResult() {
        StartActivity start = agreedStart();
        LocationManager location = (LocationManager) start.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start.searchButton.performClick();
        // The dialog's positive button must open the location settings for a result with request
        // code 3.
        start.locationDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(3, settings.requestCode);
        // in a new task the settings screen would hand back a cancelled result at once
        assertEquals(0, settings.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void aSecondSchemaUpgradeKeepsTheStoredNames() {
        storeDevice(office.address, "FixMeter-0001", "Office");
        // Reopening at version 2 and then at version 3 upgrades the same database twice; the name
        // stored at version 1 must survive both passes.
        new DatabaseHelper(Host.app(), "FixService", null, 2).getWritableDatabase();
        new DatabaseHelper(Host.app(), "FixService", null, 3).getWritableDatabase();
        assertEquals("Office", DeviceDao.queryAll().get(0).username);
    }

    @Test
    public void tapOnARowInsetFromTheScreenEdgeOpensTheMeter() throws InterruptedException {
        lab.bond();
        StartActivity start = agreedStart();
        // Left padding moves the row 40 px in from the list's edge, so the tap only opens the
        // meter if touch handling does not take the row to start at x 0.
        start.pairedListView.setPadding(40, 0, 0, 0);
        // 100 ms of looper time lets the padded layout apply before the row is located.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SlideItemView row = row(start, "FixMeter-0002");
        Host.tap(start, row, row.getWidth() / 2);
        assertEquals(lab.address, shadowOf(start).getNextStartedActivity().getStringExtra("mac"));
    }

    @Test
    public void tappingAFoundOrPairedMeterOpensIt() throws InterruptedException {
        lab.bond();
        StartActivity start = agreedStart();
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:03");
        shadowOf(found).setName("FixMeter-0003");
        start.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        Host.idle();
        Thread.sleep(600); // taps within 500 ms of the screen's start are ignored
        // Clicking position 0 of the found list must start MainActivity with that address and
        // empty the found list.
        start.availableListView.performItemClick(null, 0, 0);
        Intent open = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("00:11:22:33:44:03", open.getStringExtra("mac"));
        assertTrue(start.availableNames.isEmpty());

        SlideItemView row = row(start, "FixMeter-0002");
        Host.tap(start, row, row.getWidth() / 2);
        open = shadowOf(start).getNextStartedActivity();
        assertEquals(lab.address, open.getStringExtra("mac"));
        // Tapping a paired row also leaves its device selected in BluetoothReader.
        assertEquals(lab.address, app.core.BluetoothReader.device.getAddress());
    }

    @Test
    public void slidingARowOpenUnpairsTheMeter() throws InterruptedException {
        // Both meters get stored rows so the test can check that only the unpaired meter's row is
        // deleted.
        storeDevice(office.address, "FixMeter-0001", "");
        storeDevice(lab.address, "FixMeter-0002", "");
        BluetoothDevice device = office.bond();
        lab.bond();
        StartActivity start = agreedStart();

        SlideItemView row = row(start, "FixMeter-0001");
        slideOpen(start, row);
        // deleteText sits in the opened menu; the tap must remove the row from both lists, drop
        // the bond and delete its devinfo row.
        Host.tap(start, row.deleteText, row.deleteText.getWidth() / 2);

        assertEquals(Arrays.asList("FixMeter-0002"), start.pairedNames);
        assertEquals(1, StartActivity.pairedDevices.size());
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        ArrayList<DeviceDao.DeviceRecord> rows = DeviceDao.queryAll();
        assertEquals(1, rows.size());
        assertEquals(lab.address, rows.get(0).id);
    }

    @Test
    public void renamingShowsAndStoresTheNewName() throws InterruptedException {
        storeDevice(office.address, "FixMeter-0001", "");
        storeDevice(lab.address, "FixMeter-0002", "");
        office.bond();
        lab.bond();
        StartActivity start = agreedStart();

        SlideItemView row = row(start, "FixMeter-0001");
        slideOpen(start, row);
        Host.tap(start, row.findViewById(R.id.tv_rename), 3); // a few pixels inside its right edge
        // The rename dialog's edit field takes the new name, and its positive button saves it.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_value)).setText("Boiler room");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        assertEquals("Boiler room", start.pairedDetails.get(start.pairedNames.indexOf("FixMeter-0001")));
        // Only the renamed meter's stored username may change; the other stays empty.
        for (DeviceDao.DeviceRecord record : DeviceDao.queryAll()) {
            assertEquals(record.id.equals(office.address) ? "Boiler room" : "", record.username);
        }
    }
}
