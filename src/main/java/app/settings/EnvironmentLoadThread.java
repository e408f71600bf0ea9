/*
 * Fetches the environment readings off the calling thread through BluetoothReader.activeReader,
 * which must be set before start or run throws NullPointerException. Each exchange locks the link,
 * so these reads can run alongside other users of the same reader.
 */
package app.settings;

import app.core.BluetoothReader;
import app.error.ProtocolException;
import app.protocol.CodeTableCodec;
import app.protocol.ResponseTypeCodec;

/**
 * Reads temperature and then pressure into the holder's fields and readings map. If the first read
 * fails, the second is skipped. The adapter is not notified.
 */
public class EnvironmentLoadThread extends Thread {

    public final EnvironmentViewHolder owner;

    @Override
    public void run() {
        try {
            // A decoded value that is not a Float throws ClassCastException, which the catch below
            // does not take, so the thread ends.
            owner.temperature = (Float) BluetoothReader.activeReader.exchange(new CodeTableCodec(12),
                    null);
            // Key 0 is temperature and key 1 is pressure, the same keys the holder uses.
            owner.readings.put((byte) 0, String.valueOf(owner.temperature) + "\u00b0C");
            owner.pressure = (Float) BluetoothReader.activeReader.exchange(new ResponseTypeCodec(11),
                    null);
            owner.readings.put((byte) 1, String.valueOf(owner.pressure) + "kPa");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    public EnvironmentLoadThread(EnvironmentViewHolder envViewHolder) {
        super();
        this.owner = envViewHolder;
    }
}
