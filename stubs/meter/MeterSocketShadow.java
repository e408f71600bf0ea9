/*
 * Writes go straight to the MeterStandIn.meters entry for the socket's address, and each reply is
 * queued for the input stream.
 */
package meter;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Host's part: Robolectric's Bluetooth socket, connected to the stand-in meter at the socket's
 * address. Each frame the app writes is answered at once; the reply waits in the socket's input
 * until the app reads it. A socket to an address with no meter fails to connect.
 */
@Implements(BluetoothSocket.class)
public class MeterSocketShadow extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket realSocket;
    private MeterStandIn meter;
    private final Replies replies = new Replies();

    private static class Replies extends InputStream {
        private byte[] data = new byte[0];
        private int position;

        synchronized void add(byte[] reply) {
            byte[] rest = Arrays.copyOfRange(data, position, data.length);
            data = Arrays.copyOf(rest, rest.length + reply.length);
            System.arraycopy(reply, 0, data, rest.length, reply.length);
            position = 0;
        }

        @Override
        public synchronized int available() {
            return data.length - position;
        }

        @Override
        public synchronized int read() {
            return position < data.length ? data[position++] & 0xFF : -1;
        }

        @Override
        public synchronized int read(byte[] buffer, int offset, int length) {
            int count = Math.min(length, available());
            System.arraycopy(data, position, buffer, offset, count);
            position += count;
            return count;
        }
    }

    private final OutputStream requests = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] frame, int offset, int length) {
            replies.add(meter.answer(Arrays.copyOfRange(frame, offset, offset + length)));
        }
    };

    @Override
    @Implementation
    protected void connect() throws IOException {
        meter = MeterStandIn.meters.get(realSocket.getRemoteDevice().getAddress());
        if (meter == null) {
            throw new IOException("no meter at " + realSocket.getRemoteDevice().getAddress());
        }
        super.connect();
    }

    @Override
    @Implementation
    protected InputStream getInputStream() {
        return replies;
    }

    @Override
    @Implementation
    protected OutputStream getOutputStream() {
        return requests;
    }
}
