/*
 * Pairs a Bluetooth device with the link opened to it, so the link can be shut later through
 * close; searchReader keeps one per connection.
 */
package app.reader;

import android.bluetooth.BluetoothDevice;

import app.error.ProtocolException;
import link.transport.Transport;

/**
 * A meter with an open link.
 */
public class PairedReader {
    public final BluetoothDevice device;
    public final Transport link;

    public PairedReader(BluetoothDevice device, Transport link) {
        this.device = device;
        this.link = link;
    }

    public void close() throws ProtocolException {
        link.disconnect();
    }
}
