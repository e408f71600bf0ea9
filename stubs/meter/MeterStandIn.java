/*
 * Registers live in one map keyed by group shifted left eight bits OR'd with command. answer wraps
 * reply's payload in a status frame. The socket shadow and the GATT callback both call answer, and
 * 10,1 calls it again from inside, so it is synchronized and relies on Java's reentrant locks.
 * bond puts the meter into meters, where the socket shadow's connect looks it up.
 */
package meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the Bluetooth gas flow meter, which is a device and is not rebuilt here. It
 * answers the app's byte protocol from its own state: a request [group, command, payload...]
 * gets a 4-byte little-endian status (0 = ok) and the reply payload.
 * - Reads return the register that the matching write stored (in groups 3, 7 and 9 the write is
 *   the read + 1, in group 11 the read - 1; 1,22/1,23 clock, 2,5/2,4 serial settings,
 *   3,46/3,47 pipe diameter, 7,16 writes the range read by 7,14 and 7,15).
 * - 3,1 lists channel records (8-byte value, 4-byte status, flag, 2-byte unit code, marker) from
 *   its channel values; 3,75 and 3,92 set the two consumption totals, 9,6 the temperature
 *   offset, 4,97 zeroes the pressure channel.
 * - Group 10 is the proxy link to the logger behind it: 10,1 passes a frame on, 10,3 tells
 *   whether its reply waits and how long it is, 10,2 fetches the reply.
 * - Any other command gets status 2.
 * A classic meter talks over the Bluetooth socket (see MeterSocketShadow), a BLE meter over
 * notifications of a GATT serial characteristic, in packets of 20 bytes.
 */
public class MeterStandIn {
    public static final int UNKNOWN_COMMAND = 2;
    public static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * The meters in reach, by Bluetooth address.
     */
    public static final Map<String, MeterStandIn> meters = new ConcurrentHashMap<>();

    public final String address;
    public final String name;
    public final int model;
    public final double[] values = {12.5, 3.2, 1520.0, 21.5, 101.3, 13.1, 3.4, 1600.0, 1.2, 0, 0, 50.0,
            12.0, 1500.0, 20.0, 101.0, 45.0, 8.5};
    public final int[] status = new int[values.length];
    public float temperatureOffset;
    /**
     * When set, the next reply loses its last byte.
     */
    public volatile boolean shortReply;
    private final Map<Integer, byte[]> registers = new HashMap<>();
    private byte[] proxyReply;

    public MeterStandIn(String address, String name, int model) {
        this.address = address;
        this.name = name;
        this.model = model;
        set(1, 1, le(4).putInt(model));
        set(1, 5, new byte[]{(byte) model});
        set(1, 6, new byte[]{0});
        set(1, 14, le(8).putLong(20240000L + model));
        set(1, 23, le(4).putInt(0));
        set(2, 4, le(8).putInt(9600).put(new byte[]{0, 0, 10, 1}));
        set(3, 2, le(2).putShort((short) 0x0101));
        set(3, 4, le(2).putShort((short) 0x0203));
        set(3, 14, le(5).put((byte) 0).putFloat(0.028965f));
        set(3, 40, new byte[]{17});
        set(3, 47, le(4).putFloat(50f));
        set(3, 66, le(2).putShort((short) 0x0601));
        set(3, 68, le(2).putShort((short) 0x0701));
        set(3, 70, le(2).putShort((short) 0x0801));
        set(3, 72, le(4).putFloat(100f));
        set(3, 76, le(4).putFloat(0.1f));
        set(3, 80, le(4).putFloat(20f));
        set(3, 82, le(4).putFloat(101.325f));
        set(3, 86, new byte[]{5});
        set(3, 88, new byte[]{0});
        set(3, 93, new byte[]{0});
        set(3, 95, le(4).putFloat(40f));
        set(3, 114, new byte[]{2});
        set(7, 12, new byte[]{0});
        set(7, 14, le(4).putFloat(0f));
        set(7, 15, le(4).putFloat(100f));
        set(7, 20, new byte[]{0});
        set(9, 10, le(4).putFloat(1f));
        set(9, 12, le(4).putFloat(101.3f));
        set(11, 2, new byte[]{0});
        set(11, 4, Arrays.copyOf("Logger".getBytes(), 15));
        set(11, 6, new byte[]{10});
        set(11, 8, le(2).putShort((short) 0x000F));
        set(11, 10, le(5).put((byte) 0).putInt(0));
        set(11, 12, le(5).put((byte) 0).putInt(0));
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void set(int group, int command, ByteBuffer value) {
        set(group, command, value.array());
    }

    public synchronized void set(int group, int command, byte[] value) {
        registers.put(group << 8 | command, value);
    }

    /**
     * The register a read command answers with.
     */
    public synchronized byte[] register(int group, int command) {
        return registers.get(group << 8 | command);
    }

    /**
     * One request frame in, one reply frame out.
     */
    public synchronized byte[] answer(byte[] request) {
        byte[] payload = request.length < 2 ? null
                : reply(request[0] & 0xFF, request[1] & 0xFF, Arrays.copyOfRange(request, 2, request.length));
        ByteBuffer frame = le(4 + (payload == null ? 0 : payload.length));
        frame.putInt(payload == null ? UNKNOWN_COMMAND : 0);
        if (payload != null) {
            frame.put(payload);
        }
        byte[] reply = frame.array();
        if (shortReply) {
            shortReply = false;
            return Arrays.copyOf(reply, reply.length - 1);
        }
        return reply;
    }

    private byte[] reply(int group, int command, byte[] payload) {
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        switch (group << 8 | command) {
            case 3 << 8 | 1:
                return records(payload[0], payload[1]);
            case 3 << 8 | 75:
                values[2] = in.getDouble();
                return new byte[0];
            case 3 << 8 | 92:
                values[7] = in.getDouble();
                return new byte[0];
            case 4 << 8 | 97:
                values[4] = 0;
                return new byte[0];
            case 9 << 8 | 6:
                temperatureOffset = in.getFloat();
                return new byte[0];
            case 7 << 8 | 16:
                set(7, 14, Arrays.copyOfRange(payload, 0, 4));
                set(7, 15, Arrays.copyOfRange(payload, 4, 8));
                return new byte[0];
            case 10 << 8 | 1:
                proxyReply = answer(Arrays.copyOfRange(payload, 1, payload.length));
                return new byte[0];
            case 10 << 8 | 3:
                int length = proxyReply == null ? 0 : proxyReply.length;
                return new byte[]{(byte) (proxyReply == null ? 0 : 1), (byte) length, (byte) (length >> 8)};
            case 10 << 8 | 2:
                byte[] waiting = proxyReply == null ? new byte[0] : proxyReply;
                proxyReply = null;
                return waiting;
        }
        byte[] read = register(group, command);
        if (read != null) {
            return read;
        }
        int readCommand = group == 11 ? command + 1 : group == 1 || (group == 3 && command == 46) ? command + 1
                : group == 2 || group == 3 || group == 7 || group == 9 ? command - 1 : -1;
        byte[] stored = register(group, readCommand);
        if (stored == null || payload.length < stored.length) {
            return null;
        }
        set(group, readCommand, Arrays.copyOf(payload, stored.length));
        return new byte[0];
    }

    private byte[] records(int first, int count) {
        ByteBuffer out = le(16 * count);
        for (int i = first; i < first + count; i++) {
            boolean present = i < values.length;
            out.putDouble(present ? values[i] + (i == 3 ? temperatureOffset : 0) : 0);
            out.putInt(present ? status[i] : 1);
            out.put((byte) 0);
            out.putShort((short) unitOf(i));
            out.put((byte) i);
        }
        return out.array();
    }

    // the unit code of a channel: the unit setting of its kind, or the kind's only unit
    private int unitOf(int channel) {
        switch (channel) {
            case 0: case 5: case 12:
                return ByteBuffer.wrap(register(3, 66)).order(ByteOrder.LITTLE_ENDIAN).getShort();
            case 1: case 6:
                return ByteBuffer.wrap(register(3, 68)).order(ByteOrder.LITTLE_ENDIAN).getShort();
            case 2: case 7: case 13:
                return ByteBuffer.wrap(register(3, 70)).order(ByteOrder.LITTLE_ENDIAN).getShort();
            case 3: case 14: case 17:
                return ByteBuffer.wrap(register(3, 2)).order(ByteOrder.LITTLE_ENDIAN).getShort();
            case 4: case 15:
                return ByteBuffer.wrap(register(3, 4)).order(ByteOrder.LITTLE_ENDIAN).getShort();
            case 8:
                return 0x0301;
            case 11:
                return 0x0401;
            case 16:
                return 0x0501;
            default:
                return 0;
        }
    }

    /**
     * Host's part: the meter is in reach and bonded to the phone's adapter; its socket answers.
     */
    public BluetoothDevice bond() {
        meters.put(address, this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        Set<BluetoothDevice> bonded = adapter.getBondedDevices() == null
                ? new HashSet<BluetoothDevice>() : new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /**
     * Host's part for a BLE meter: bonded as above, and a GATT connection to it finds the serial
     * service, whose writes the meter answers by notifications.
     */
    public BluetoothDevice bondBle() {
        BluetoothDevice device = bond();
        shadowOf(device).setGattConnectionInterceptor(this::serveGatt);
        return device;
    }

    private void serveGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERIAL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(serial);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(serial);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        // Only three callbacks reach the app. Unlike a real GATT connection, the app's own
        // onCharacteristicWrite is never called, and any other callback, such as a descriptor
        // write or MTU change, falls on the empty base methods and is dropped.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The reply arrives as notifications synchronously, inside the write callback and
                // on the thread that raised it, not later from a device.
                byte[] reply = answer(c.getValue());
                for (int i = 0; i < reply.length; i += 20) {
                    byte[] packet = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20));
                    c.setValue(packet);
                    app.onCharacteristicChanged(g, c, packet);
                }
            }
        });
        shadowGatt.notifyConnection(address);
    }
}
