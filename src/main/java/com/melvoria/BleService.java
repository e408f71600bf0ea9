/*
 * Keeps the GATT connection to a BLE meter and publishes when it can take requests. connect starts
 * the connection and a connected state triggers service discovery. Finding the serial
 * characteristic with notifications enabled stores it and calls setReady, which wakes awaitReady.
 * A disconnect or an unbind clears ready again, and notified values are queued for threads waiting
 * on dataLock.
 */
package com.melvoria;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;
import java.util.Vector;

/**
 * The GATT link to a BLE meter. Requests are written to the meter's serial characteristic; each
 * notification it sends back is queued in receivedData, and dataLock is notified.
 */
@SuppressLint("MissingPermission")
public class BleService extends Service {
    public static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * The service whose meter is ready for requests, null while none is.
     */
    public static BleService ready;

    public BluetoothGatt bluetoothGatt;
    public BluetoothGattCharacteristic writeCharacteristic;
    public final Object dataLock = new Object();
    /**
     * Filled by onCharacteristicChanged in arrival order and emptied by connect.
     */
    public final Vector<byte[]> receivedData = new Vector<byte[]>();
    public MainActivity activity;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    public final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing ready makes the next awaitReady wait for a fresh discovery.
                setReady(null);
                if (activity != null) {
                    activity.onGattStateChanged(false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERIAL_SERVICE);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(SERIAL_CHARACTERISTIC);
            // Without the service, the characteristic or notifications, nothing is stored and
            // ready stays null, so awaitReady times out.
            if (characteristic != null && gatt.setCharacteristicNotification(characteristic, true)) {
                bluetoothGatt = gatt;
                writeCharacteristic = characteristic;
                setReady(BleService.this);
                if (activity != null) {
                    activity.onGattStateChanged(true);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Adding and notifying under dataLock means a thread waiting on it wakes only after
            // the new value is in the queue.
            synchronized (dataLock) {
                receivedData.add(characteristic.getValue());
                dataLock.notifyAll();
            }
        }
    };

    public void connect(BluetoothDevice device) {
        // Values left over from an earlier connection are dropped before the new one starts.
        receivedData.clear();
        bluetoothGatt = device.connectGatt(this, false, callback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        setReady(null);
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    public static synchronized void setReady(BleService service) {
        ready = service;
        // notifyAll wakes every awaitReady caller, and each rechecks ready in its loop.
        BleService.class.notifyAll();
    }

    /**
     * Waits up to timeout ms for a meter to be ready; null if none is by then.
     */
    public static synchronized BleService awaitReady(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (ready == null && System.currentTimeMillis() < end) {
                // wait releases the class monitor so setReady can run. Math.max keeps the wait at
                // least 1 ms, because wait(0) would wait without limit. With a timeout of 5000,
                // the loop ends within about 5 s.
                BleService.class.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the current ready, possibly null, is returned
            // early.
            Thread.currentThread().interrupt();
        }
        return ready;
    }
}
