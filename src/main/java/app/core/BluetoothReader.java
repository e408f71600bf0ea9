/*
 * Opens the link to the meter the user selected and identifies it. searchReader picks a GATT
 * transport for a BLE name and a socket transport otherwise, asks the meter for its model and type
 * through a temporary reader, and hands the open link to a reader of the matching family. The
 * selected device, the chosen reader and the open link live in static fields shared across the
 * app, so selectDevice must run before searchReader.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.melvoria.BleService;

import java.util.ArrayList;

import app.error.ProtocolException;
import app.protocol.CodeTableCodec;
import app.protocol.ResponseTypeCodec;
import app.reader.PairedReader;
import link.transport.DefaultSocketTransport;
import link.transport.GattTransport;
import link.transport.SocketTransport;

/**
 * A meter reached over Bluetooth, and the app's Bluetooth state: the adapter, the meter the user
 * picked and the reader connected to it.
 *
 * Meters are known by their Bluetooth name: "FixMeter-..." is a classic (RFCOMM) meter, model 1,
 * which is paired before use; "FixBLE-..." is a Bluetooth LE meter, model 2.
 */
public class BluetoothReader extends CardReader {
    public static final String CLASSIC_PREFIX = "FixMeter";
    public static final String BLE_PREFIX = "FixBLE";

    public static BluetoothAdapter adapter;
    /**
     * Set by selectDevice and read by searchReader, which only connects when the address matches.
     */
    public static BluetoothDevice device;
    /**
     * Replaced on every successful searchReader; EnvironmentLoadThread reads through it.
     */
    public static BluetoothReader activeReader;
    /**
     * searchReader clears this before adding, so it holds at most the link opened last.
     */
    public static ArrayList<PairedReader> pairedReaders = new ArrayList<PairedReader>();

    /**
     * 1 for a classic meter, 2 for a BLE meter, 0 for any other name (null included).
     */
    public static int modelOf(String name) {
        if (name == null) {
            return 0;
        }
        // BLE is tested first, and a name matching neither prefix gives 0.
        if (name.startsWith(BLE_PREFIX)) {
            return 2;
        }
        return name.startsWith(CLASSIC_PREFIX) ? 1 : 0;
    }

    public static boolean isMagIdA5(String name) {
        return modelOf(name) != 0;
    }

    public static void selectDevice(BluetoothDevice selected) {
        device = selected;
    }

    /**
     * A classic meter leaves the available list once opened: it is paired from then on.
     */
    public static boolean shouldHideAfterConnect(String name) {
        return modelOf(name) == 1;
    }

    /**
     * Connects to the selected meter if it has this address, identifies it and makes it the
     * active reader. Gives null when no meter with this address was selected.
     */
    public static CardReader searchReader(String mac) throws ProtocolException {
        // A null or different mac returns null here without touching any link, since equals with a
        // null argument is false.
        if (device == null || !device.getAddress().equals(mac)) {
            return null;
        }
        SocketTransport link;
        if (modelOf(device.getName()) == 2) {
            GattTransport gattTransport = new GattTransport();
            // Waits up to 5000 ms for a BleService to become ready, meaning it has found the
            // serial characteristic; a timeout gives null.
            gattTransport.service = BleService.awaitReady(5000);
            if (gattTransport.service == null) {
                throw new ProtocolException(0x110007);
            }
            link = gattTransport;
        } else {
            link = new DefaultSocketTransport();
        }
        link.device = device;
        link.connect();

        // A plain reader is enough to ask for model and type, because exchange only needs the
        // link. The family-specific reader is created afterwards and gets the same link.
        BluetoothReader probe = new BluetoothReader();
        probe.link = link;
        int model = probe.<ResponseTypeCodec, Integer>exchange(new ResponseTypeCodec(2), null);
        int type = probe.<ResponseTypeCodec, Integer>exchange(new ResponseTypeCodec(3), null);
        // Type 205 gives ReaderF201 and 233 gives ReaderF231; any other type, the F211 family
        // included, gets a plain BluetoothReader.
        BluetoothReader reader = isF201Family(type) ? new ReaderF201()
                : isF231Family(type) ? new ReaderF231() : new BluetoothReader();
        reader.link = link;
        reader.deviceType = type;
        modelName = "F" + model;
        activeReader = reader;
        // Clear-then-add leaves just this link listed.
        pairedReaders.clear();
        pairedReaders.add(new PairedReader(device, link));
        return reader;
    }

    /**
     * Keeps the meter's link alive while the logger is polled through it.
     */
    public void sendHeartbeat() throws ProtocolException {
        exchange(new CodeTableCodec(3), null);
    }
}
