/*
 * Talks to a Bluetooth device over an RFCOMM socket. connect opens the socket and keeps its
 * streams, write sends and flushes, and read polls the input until a fixed number of bytes arrive
 * or two seconds pass. Open sockets live in a static map keyed by device and shared by all
 * instances. write and read refuse to run for a device with no entry there, so connect must come
 * first.
 */
package link.transport;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import app.error.ProtocolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

public class SocketTransport implements Transport {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static, so any transport naming the same device finds the socket another instance opened.
     */
    public static HashMap<BluetoothDevice, BluetoothSocket> sockets = new HashMap<BluetoothDevice, BluetoothSocket>();
    public BluetoothDevice device;
    public OutputStream output;
    public InputStream input;

    @Override
    public void connect() throws ProtocolException {
        BluetoothSocket socket;
        try {
            // device must be assigned before connect, or this call throws NullPointerException.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                Thread.sleep(2);
            }

            socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            try {
                socket.connect();

            } catch (IOException e) {
                Log.i("BluetoothSocket", "Open: " + e.getMessage());
                socket.close();
                throw new ProtocolException(0x110007);
            }

            // If the socket reports that it is not connected, nothing is stored and no exception
            // is thrown. Later writes and reads then fail with 0x110004.
            if (socket.isConnected()) {
                input = socket.getInputStream();
                output = socket.getOutputStream();
                sockets.put(device, socket);
            }
        } catch (IOException | ProtocolException | InterruptedException e) {
            // Any failure, including the ProtocolException thrown by the inner catch, surfaces
            // with the same code 0x110007.
            throw new ProtocolException(0x110007);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void flush() {

    }

    @Override
    public void disconnect() throws ProtocolException {
        try {
            if (sockets.containsKey(device)) {
                sockets.get(device).close();
            }
        } catch (IOException e) {
            throw new ProtocolException(0x110006);
        }
    }

    @Override
    public void write(byte[] bytes) throws ProtocolException {
        if (!sockets.containsKey(device)) {
            throw new ProtocolException(0x110004);
        }
        try {
            // With no output stream the call returns without sending anything.
            if (output != null) {
                output.write(bytes, 0, bytes.length);
                output.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ProtocolException(0x110001);
        }
    }

    @Override
    public byte[] read(int len, byte[] request) throws ProtocolException {
        byte[] buffer = new byte[len];
        int offset = 0;
        if (!sockets.containsKey(device)) {
            throw new ProtocolException(0x110004);
        }
        int size = 0;
        try {
            long start = System.currentTimeMillis();
            long end;
            do {
                end = System.currentTimeMillis();
                // Only bytes already available are read, so the loop polls without blocking. Each
                // read asks for at most the bytes still missing.
                if (input.available() != 0) {
                    size = input.read(buffer, offset, len - offset);
                    offset += size;
                    if (offset == len) break;
                }
            } while (((end - start) < 2000));
        } catch (IOException e) {
            throw new ProtocolException(0x110002);
        }
        if (offset != len) {
            // 超时，接收数据不足
            byte[] buf = null;
            // If nothing was received, the exception carries null rather than an empty array.
            if (offset > 0) {
                buf = new byte[offset];
                System.arraycopy(buffer, 0, buf, 0, offset);
            }
            throw new ProtocolException(0x110002, buf);
        }
        return buffer;
    }
}
