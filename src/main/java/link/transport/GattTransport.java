/*
 * Carries transport traffic over a Bluetooth LE GATT characteristic instead of an RFCOMM socket.
 * write hands a copy of the bytes to the service's write characteristic. read waits on the
 * service's dataLock and drains the packets queued in its receivedData vector until the expected
 * length is collected or two seconds pass. The lifecycle methods are overridden as no-ops, so none
 * of the inherited socket opening or closing runs. The service field must be assigned before read
 * is called.
 */
package link.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import app.error.ProtocolException;
import app.util.HexUtil;

import com.melvoria.BleService;

public class GattTransport extends SocketTransport {
    /**
     * Shared with whatever fills the service: it supplies the characteristic and connection for
     * writes, and the lock and queue that read consumes.
     */
    public BleService service;

    @Override
    public void write(byte[] bytes) {
        byte[] newTxBuf = new byte[bytes.length];
        System.arraycopy(bytes, 0, newTxBuf, 0, bytes.length);
        // Read once into a local so the null check and the uses below see the same object. With no
        // service or no connection the write is dropped without any error.
        BleService service = this.service;
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.writeCharacteristic;
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(newTxBuf);
            BluetoothGatt gatt = service.bluetoothGatt;
            if (gatt != null) {
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    @Override
    public synchronized byte[] read(int len, byte[] request) throws ProtocolException {
        byte[] buffer = new byte[len];
        int offset = 0;
        int size = 0;
        try {
            long start = System.currentTimeMillis();
            long end;
            do {
                end = System.currentTimeMillis();
                // Waiting up to 50 ms on dataLock lets whoever queues a packet wake this loop
                // early. Each pass consumes at most the first queued packet.
                synchronized (this.service.dataLock) {
                    this.service.dataLock.wait(50);
                    if (this.service.receivedData.size() != 0) {
                        byte[] recvBuf = this.service.receivedData.firstElement();
                        size = recvBuf.length;
                        // short packets are dropped when a short reply is expected
                        if (len < 20 && size < len) {
                            Log.e("a", String.format("Discard recv : %s", HexUtil.toHexString(recvBuf)));
                            this.service.receivedData.removeElementAt(0);
                            continue;
                        }
                        // A packet that overruns the remaining space aborts the read. For example,
                        // with len 16 and 10 bytes already held, a 10-byte packet needs 10 but
                        // only 6 are left, so it throws.
                        if (size > len - offset) {

                            Log.e("a", String.format("Recv step error 01--" +
                                            "recv %03d > need %03d expLen %03d recved %03d\r\n" +
                                            "buf: %s\r\nrecved: %s\ntxBuf: %s",
                                    size,
                                    len - offset,
                                    len,
                                    offset,
                                    HexUtil.toHexString(recvBuf),
                                    HexUtil.toHexString(buffer),
                                    HexUtil.toHexString(request)));
                            throw new ProtocolException(0x10001);
                        }
                        System.arraycopy(recvBuf, 0, buffer, offset, size);
                        this.service.receivedData.removeElementAt(0);
                        offset += size;
                        if (offset == len) {
                            break;
                        }
                    }
                }
            } while (((end - start) < 2000));
        } catch (InterruptedException ie) {
            // An interrupt ends the wait early. The partial buffer then falls through to the
            // length check below.
            Log.e("a", String.format("Recv step error 02--recv %03d : %s",
                    offset,
                    HexUtil.toHexString(buffer)));
            ie.printStackTrace();
        }

        // A partial reply, or none at all, throws.
        if (offset != len) {
            byte[] buf = new byte[offset];
            System.arraycopy(buffer, 0, buf, 0, offset);
            Log.e("a", "throw FixException ERROR_BLUETOOTH_RX_TIMEOUT");
            Log.d("a", String.format("exp=%d recv=%d :", len, offset, HexUtil.toHexString(buf)));
            throw new ProtocolException(0x110002);
        }

        return buffer;
    }

    @Override
    public void connect() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void disconnect() {
    }
}
