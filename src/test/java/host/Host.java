package host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fix.FixService.R;
import com.melvoria.BleService;
import com.melvoria.MainActivity;
import com.melvoria.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.about.OnlineFragment;
import app.core.AbstractComm;
import app.core.BluetoothReader;
import app.data.ValueTables;
import link.transport.SocketTransport;
import meter.MeterStandIn;
import store.device.DatabaseHelper;

/**
 * The host's part in tests: a fresh process, Bluetooth and location, meters in reach, and waiting
 * for the app's threads while the main looper runs.
 */
public final class Host {
    /**
     * The screen openMeter built last, kept only so freshProcess can pause, stop and destroy it
     * before the next test.
     */
    private static ActivityController<MainActivity> mainController;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Static state as a new process has it; the last opened meter screen is closed.
     */
    public static void freshProcess() {
        // Null when no meter screen was opened since the last reset, so calling freshProcess twice
        // is harmless.
        if (mainController != null) {
            mainController.pause().stop().destroy();
            mainController = null;
        }
        // Robolectric does not reset the app's own static fields between tests, so without these
        // lines earlier tests' devices, readers, sockets and table entries would still be present.
        StartActivity.scannedDevices.clear();
        StartActivity.pairedDevices.clear();
        BluetoothReader.adapter = null;
        BluetoothReader.device = null;
        BluetoothReader.activeReader = null;
        BluetoothReader.pairedReaders.clear();
        AbstractComm.modelName = "";
        ValueTables.errorCodes.clear();
        ValueTables.values.clear();
        ValueTables.units.clear();
        ValueTables.mode = 0;
        SocketTransport.sockets.clear();
        BleService.ready = null;
        DatabaseHelper.instance = null;
        MeterStandIn.meters.clear();
        // Adapter on, location granted, BLE feature present and GPS on are all set so the app's
        // startup checks pass; a test that needs one of them off must change it after this call.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger on the activity's window at the middle of the view's visible height: down at the
     * first x, moved through the others, up at the last (x in window coordinates).
     */
    public static void finger(Activity activity, View view, int... xs) {
        Rect visible = new Rect();
        view.getGlobalVisibleRect(visible);
        float y = visible.exactCenterY();
        // Every event shares this down time, as one gesture requires; each later event is stamped
        // 20 ms after the one before.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // With xs = {100, 200, 300} this sends DOWN at 100, MOVE at 200 and UP at 300; with a
            // single x only DOWN is sent, because index 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, action, xs[i], y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the work the touch posted, such as click handlers, before the caller checks the
        // result.
        idle();
    }

    /**
     * A finger's tap through the activity's window, this many pixels left of the view's right edge.
     */
    public static void tap(Activity activity, View view, int fromRight) {
        Rect visible = new Rect();
        view.getGlobalVisibleRect(visible);
        // For a visible rect from x 0 to 400, fromRight 200 gives x 200; passing that x twice
        // yields a down and an up with no movement in between.
        int x = visible.right - fromRight;
        finger(activity, view, x, x);
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, not the looper's clock, because the app's reader
        // threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the paused main looper 10 ms forward and runs whatever falls due,
            // which delivers results that background threads posted to it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /**
     * Opens the meter's screen as the start screen does, with the devinfo table the start screen
     * creates, and waits for the first readings.
     */
    public static MainActivity openMeter(MeterStandIn meter, boolean ble) {
        // Built before MainActivity starts; the new object itself is not kept here.
        new DatabaseHelper(app(), "FixService", null, 1);
        // The device selected here decides the transport: bondBle also makes GATT connections to
        // the address answer, while bond gives the socket path only.
        BluetoothReader.selectDevice(ble ? meter.bondBle() : meter.bond());
        Intent intent = new Intent(app(), MainActivity.class).putExtra("mac", meter.address);
        // setup runs create, start, resume and visible; the controller is kept so freshProcess can
        // close it.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        OnlineFragment online = online(mainController.get());
        // Only digits and dots match, so empty text or a placeholder keeps the wait going.
        waitFor(() -> online.valueView.getText().toString().matches("[0-9.]+"));
        return mainController.get();
    }

    public static OnlineFragment online(MainActivity main) {
        return (OnlineFragment) main.pages[0];
    }

    /**
     * The settings page's holder for the row at this position.
     */
    @SuppressWarnings("unchecked")
    public static <T extends RecyclerView.ViewHolder> T settingsRow(MainActivity main, int position) {
        // Switches to the settings tab by clicking it, then idles so the page's list gets laid
        // out.
        main.findViewById(R.id.tab_setting).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.setting_recyclerview);
        list.scrollToPosition(position);
        // scrollToPosition only requests a scroll; the holder exists after a later layout pass,
        // which the looper runs inside waitFor bring about.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The cast is unchecked: the caller's T must match the holder type the adapter makes at
        // that position, or a ClassCastException is raised at the caller's assignment.
        return (T) list.findViewHolderForAdapterPosition(position);
    }
}
