/*
 * Keeps one of four fragments visible at a time: a tab click is matched by view id to its index,
 * and showPage hides every other added page and shows or adds the chosen one in a single
 * transaction. When the selected device's name gives model 2, the activity binds BleService, gives
 * it a back-reference and asks it to connect to BluetoothReader.device. The service reports link
 * changes through onGattStateChanged, and onDestroy clears the back-reference before unbinding.
 */
package com.melvoria;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fix.FixService.R;

import app.about.ConnectionPromptRunnable;
import app.about.DiagnoseFragment;
import app.about.OnlineFragment;
import app.about.SettingFragment;
import app.about.SystemInfoFragment;
import app.core.BluetoothReader;

/**
 * The meter's screen: live readings, settings, diagnose and system pages, one shown at a time
 * through the tab buttons. A page is created the first time it is shown. For a BLE meter it binds
 * BleService and prompts when the GATT link goes down.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ServiceConnection {
    /**
     * TABS[i] opens pages[i], so a new tab needs an entry at the same position in both arrays.
     */
    public static final int[] TABS = {R.id.tab_online, R.id.tab_setting, R.id.tab_diagnose, R.id.tab_system};

    public final Fragment[] pages = {new OnlineFragment(), new SettingFragment(), new DiagnoseFragment(),
            new SystemInfoFragment()};
    /**
     * Written from BleService callbacks, which may run off the main thread, so volatile keeps the
     * latest value visible to readers.
     */
    public volatile boolean gattConnected;
    /**
     * Null until the service connects and again after onServiceDisconnected, and never set for
     * meters of any other model.
     */
    public BleService bleService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        // BluetoothReader.device must already be selected when this activity starts, since its
        // name decides whether the BLE service is bound.
        if (BluetoothReader.modelOf(BluetoothReader.device.getName()) == 2) {
            bindService(new Intent(this, BleService.class), this, BIND_AUTO_CREATE);
        }
        showPage(0);
    }

    @Override
    public void onClick(View view) {
        // Tab ids differ, so at most one index matches, and a click with any other id changes
        // nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == view.getId()) {
                showPage(i);
            }
        }
    }

    public void showPage(int index) {
        // For example, the first switch from page 0 to page 1 hides page 0 and adds page 1; later
        // switches only hide and show, so pages are never removed and keep their views.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i != index) {
                if (pages[i].isAdded()) {
                    transaction.hide(pages[i]);
                }
            } else if (pages[i].isAdded()) {
                transaction.show(pages[i]);
            } else {
                transaction.add(R.id.main_container, pages[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for BleService's LocalBinder, that is, a binding within this
        // process.
        bleService = ((BleService.LocalBinder) binder).getService();
        // Set before connect so the service can report a link change as soon as it happens.
        bleService.activity = this;
        bleService.connect(BluetoothReader.device);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bleService = null;
    }

    /**
     * Called by BleService as the GATT link comes up or goes down.
     */
    public void onGattStateChanged(boolean connected) {
        gattConnected = connected;
        if (!connected) {
            // Only a lost link raises the prompt, posted to the UI thread; a restored link just
            // updates gattConnected.
            runOnUiThread(new ConnectionPromptRunnable(this));
        }
    }

    @Override
    protected void onDestroy() {
        if (bleService != null) {
            // Cleared before unbinding so the service stops calling into an activity that is being
            // destroyed.
            bleService.activity = null;
            unbindService(this);
        }
        super.onDestroy();
    }
}
