/*
 * A printed walk-through rather than a check: it asserts nothing and only prints what the app
 * shows.
 */
package meter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fix.FixService.R;
import com.melvoria.MainActivity;
import com.melvoria.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.about.OnlineFragment;
import app.core.BluetoothReader;
import host.Host;

/**
 * The start, run by Robolectric as the host: Bluetooth on, location granted, one stand-in meter
 * bonded. It opens the start screen, agrees to the privacy prompt, prints the paired list, opens
 * the meter and prints the live readings the app read from it.
 * Run: mvn -q test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new MeterStandIn("00:11:22:33:44:55", "FixMeter-0201", 201).bond();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Privacy prompt shown: " + prompt.isShowing());
        ((Button) prompt.findViewById(R.id.btn_ok)).performClick();
        System.out.println(((TextView) start.findViewById(R.id.txtVersion)).getText());
        System.out.println("Paired meters:");
        for (int i = 0; i < start.pairedNames.size(); i++) {
            System.out.println("  " + start.pairedNames.get(i) + "  " + start.pairedDetails.get(i));
        }

        // a finger's tap on the row opens the meter
        Thread.sleep(600); // taps within 500 ms of the row's creation are dropped
        View row = start.pairedListView.getChildAt(0);
        Host.tap(start, row, row.getWidth() / 2);
        Intent open = shadowOf(start).getNextStartedActivity();
        System.out.println("Opening " + open.getStringExtra("mac"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        OnlineFragment online = (OnlineFragment) main.pages[0];
        // Gives up after 100 passes of 100 ms looper time plus a 50 ms sleep, then prints whatever
        // is on screen without failing, unlike Host.waitFor.
        for (int i = 0; i < 100 && (online.dataAdapter.valueViews.get(0) == null
                || online.dataAdapter.valueViews.get(0).getText().length() == 0
                || !online.valueView.getText().toString().matches("[0-9.]+")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("Meter: " + online.typeView.getText() + "  (" + BluetoothReader.modelName + ")");
        System.out.println("Live value: " + online.valueView.getText() + " " + online.unitView.getText());
        // the channel rows on screen
        for (Integer i : online.dataAdapter.valueViews.keySet()) {
            System.out.println("  " + online.dataAdapter.nameViews.get(i).getText() + " "
                    + online.dataAdapter.valueViews.get(i).getText() + " " + online.dataAdapter.unitViews.get(i).getText());
        }
    }
}
