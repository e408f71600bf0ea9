/*
 * Robolectric tests for BluetoothReader, the CardReader it finds and the links beneath them, run
 * against a MeterStandIn that answers over the socket transport. Each test starts with the F201
 * meter bonded and selected, then usually calls searchReader to get the reader every other call
 * goes through. Failures are checked through the codes a ProtocolException carries, and link
 * traffic through a wrapper that records each written frame before forwarding it.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.data.ValueTables;
import app.error.ProtocolException;
import app.protocol.CodeTableCodec;
import app.protocol.PipeDiameterRequest;
import app.protocol.IntReplyCodec;
import app.protocol.IntRequest;
import app.protocol.LongBytesCodec;
import app.protocol.LongHeaderCodec;
import app.protocol.TimedIntCodec;
import com.melvoria.BleService;
import host.Host;
import link.transport.GattTransport;
import link.transport.SocketTransport;
import link.transport.Transport;
import meter.MeterStandIn;

/**
 * The reader layer against the stand-in meter over the app's own socket transport.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderLayerTest {
    /**
     * Model 201 makes searchReader return a ReaderF201; the address is the key searchReader is
     * called with.
     */
    private final MeterStandIn meter = new MeterStandIn("00:11:22:33:44:01", "FixMeter-0001", 201);
    private BluetoothDevice device;

    @Before
    public void setUp() {
        Host.freshProcess();
        // A meter must be bonded and selected before searchReader finds it, which the F231 case
        // repeats for its own address.
        device = meter.bond();
        BluetoothReader.selectDevice(device);
    }

    @After
    public void tearDown() {
        Host.freshProcess();
    }

    /** The meter's link, recording the [group, command] of each frame written to it. */
    private static class RecordingTransport implements Transport {
        /**
         * Every Transport call is forwarded unchanged to this link.
         */
        final Transport link;
        final List<String> commands = new ArrayList<>();

        RecordingTransport(Transport link) {
            this.link = link;
        }

        public void connect() throws ProtocolException {
            link.connect();
        }

        public void reset() {
            link.reset();
        }

        public void flush() {
            link.flush();
        }

        public void disconnect() throws ProtocolException {
            link.disconnect();
        }

        public void write(byte[] bytes) throws ProtocolException {
            // Recorded before forwarding, so a frame is listed even when the write then fails;
            // frames need at least two bytes.
            commands.add(bytes[0] + "," + bytes[1]);
            link.write(bytes);
        }

        /**
         * Reads pass through unrecorded, so commands holds only what was sent.
         */
        public byte[] read(int len, byte[] request) throws ProtocolException {
            return link.read(len, request);
        }
    }

    @Test
    public void searchReaderIdentifiesTheSelectedMeter() throws Exception {
        CardReader reader = BluetoothReader.searchReader(meter.address);

        // The static AbstractComm.modelName follows the last meter found, F201 here and F231
        // below.
        assertTrue(reader instanceof ReaderF201);
        assertEquals("F201", AbstractComm.modelName);
        assertEquals(201, reader.deviceType);
        assertEquals("20240201", reader.getSerialNumber());
        // The found reader becomes activeReader, and the single paired entry holds the same device
        // and the very same link object.
        assertSame(reader, BluetoothReader.activeReader);
        assertEquals(1, BluetoothReader.pairedReaders.size());
        assertEquals(device, BluetoothReader.pairedReaders.get(0).device);
        assertSame(reader.link, BluetoothReader.pairedReaders.get(0).link);

        // An address other than the selected meter's gives null, not an exception.
        assertNull(BluetoothReader.searchReader("00:11:22:33:44:99"));

        MeterStandIn f231 = new MeterStandIn("00:11:22:33:44:02", "FixMeter-0002", 231);
        BluetoothReader.selectDevice(f231.bond());
        CardReader other = BluetoothReader.searchReader(f231.address);
        assertTrue(other instanceof ReaderF231);
        assertEquals("F231", AbstractComm.modelName);
        assertEquals("20240231", other.getSerialNumber());
        // A second meter replaces the paired entry instead of adding one, so the list still holds
        // one reader, now for the F231 address.
        assertEquals(1, BluetoothReader.pairedReaders.size());
        assertEquals(f231.address, BluetoothReader.pairedReaders.get(0).device.getAddress());
    }

    @Test
    public void writtenSettingsReadBack() throws Exception {
        CardReader reader = BluetoothReader.searchReader(meter.address);

        LongBytesCodec.LongBytesPayload config = new LongBytesCodec.LongBytesPayload();
        config.baudRate = 19200;
        config.parity = 1;
        config.stopBits = 2;
        config.response = 20;
        config.deviceAddress = 7;
        // sendConfig writes all five serial settings, and the LongHeaderCodec read returns them
        // field for field, with the baud rate as a long.
        reader.sendConfig(config);
        LongHeaderCodec.LongHeaderPayload serial = reader.exchange(new LongHeaderCodec(), null);
        assertEquals(19200L, serial.baudRate);
        assertEquals(1, serial.parity);
        assertEquals(2, serial.stopBits);
        assertEquals(20, serial.response);
        assertEquals(7, serial.deviceAddress);

        PipeDiameterRequest.Payload diameter = new PipeDiameterRequest.Payload();
        diameter.value = 80f;
        // A diameter of 80 written through PipeDiameterRequest reads back as 80 through
        // CodeTableCodec(10), whose reply decodes to a Float.
        reader.exchange(new PipeDiameterRequest(), diameter);
        assertEquals(80f, (Float) reader.exchange(new CodeTableCodec(10), null), 0f);
    }

    @Test
    public void failuresReachTheCallerAsProtocolException() throws Exception {
        CardReader reader = BluetoothReader.searchReader(meter.address);

        IntRequest.Payload unknown = new IntRequest.Payload();
        unknown.value = 1;
        ProtocolException refused = assertThrows(ProtocolException.class,
                () -> reader.exchange(new IntRequest(), unknown));
        // The meter refuses the unknown command, and its reply code reaches the caller in
        // replyCode.
        assertEquals(MeterStandIn.UNKNOWN_COMMAND, refused.replyCode);

        // With shortReply set, the exception has code 0x110002 and data of 11 bytes.
        meter.shortReply = true;
        ProtocolException cut = assertThrows(ProtocolException.class, reader::getSerialNumber);
        assertEquals(0x110002, cut.code);
        assertEquals(11, cut.data.length);
        // the link is usable again afterwards
        assertEquals("20240201", reader.getSerialNumber());
    }

    @Test
    public void aBleReadWithNoReplyTimesOut() {
        GattTransport link = new GattTransport();
        // setupService gives a started BleService with no GATT link, so the read gets no reply and
        // ends with the same code 0x110002 as a short reply.
        link.service = Robolectric.setupService(BleService.class);
        assertEquals(0x110002, assertThrows(ProtocolException.class, () -> link.read(8, new byte[]{1, 14})).code);
    }

    @Test
    public void loggerExchangesThroughTheProxyCommands() throws Exception {
        CardReader reader = BluetoothReader.searchReader(meter.address);
        // The link is swapped for the recorder before adoptLink, so the logger built from this
        // reader also sends through the recorder.
        RecordingTransport recording = new RecordingTransport(reader.link);
        reader.link = recording;
        CardReader logger = VirtualReader.adoptLink(reader);

        // Each write is checked by reading back: the description as text, the start time 300
        // through IntReplyCodec, and the stop time 60 with its state byte 2 through TimedIntCodec.
        logger.writeDescription("Pump-7");
        assertEquals("Pump-7", logger.readDescription());
        logger.writeStartTime((byte) 1, 300);
        assertEquals(300, ((IntReplyCodec.Payload) logger.exchange(new IntReplyCodec(), null)).value);
        logger.writeStopTime((byte) 2, 60);
        TimedIntCodec.TimedIntPayload timed = logger.exchange(new TimedIntCodec(), null);
        assertEquals(2, timed.startStopState);
        assertEquals(60, timed.stopTime);

        // every frame reached the meter as a proxy command (group 10) or the heartbeat (1,6)
        assertFalse(recording.commands.isEmpty());
        // Both 10,1 and 10,2 must appear, and the loop puts any other frame's text in its failure
        // message.
        assertTrue(recording.commands.contains("10,1"));
        assertTrue(recording.commands.contains("10,2"));
        for (String command : recording.commands) {
            assertTrue(command, command.startsWith("10,") || command.equals("1,6"));
        }
    }

    @Test
    public void meterNamesGiveTheModel() {
        String[] names = {"FixMeter-0001", "FixBLE-000B", "Headset", null};
        int[] models = {1, 2, 0, 0};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], models[i], BluetoothReader.modelOf(names[i]));
            // isMagIdA5 holds for every nonzero model, and shouldHideAfterConnect only for model
            // 1.
            assertEquals(names[i], models[i] != 0, BluetoothReader.isMagIdA5(names[i]));
            assertEquals(names[i], models[i] == 1, BluetoothReader.shouldHideAfterConnect(names[i]));
        }
    }

    @Test
    public void closingThePairedReaderClosesItsSocket() throws Exception {
        BluetoothReader.searchReader(meter.address);
        // SocketTransport keeps each device's socket in its static sockets map, which is how the
        // test reaches the socket the reader opened.
        BluetoothSocket socket = SocketTransport.sockets.get(device);
        assertTrue(socket.isConnected());

        // Closing the paired entry, not the reader, is enough to disconnect the socket.
        BluetoothReader.pairedReaders.get(0).close();

        assertFalse(socket.isConnected());
    }

    @Test
    public void valueTablesRefreshFromTheChannelRecords() throws Exception {
        CardReader reader = BluetoothReader.searchReader(meter.address);
        // Channel 2's status is set to 3 before the refresh, so its error code reads 3 while
        // channel 0's stays 0.
        meter.status[2] = 3;

        new ValueTables(reader).refresh();

        // One refresh fills the static tables with a value, error code and unit for each of the
        // CHANNELS channels; units differ by channel, and channel 9 has an empty unit.
        assertEquals(ValueTables.CHANNELS, ValueTables.values.size());
        assertEquals(12.5, ValueTables.values.get((byte) 0), 0);
        assertEquals(1520.0, ValueTables.values.get((byte) 2), 0);
        assertEquals(0L, (long) ValueTables.errorCodes.get((byte) 0));
        assertEquals(3L, (long) ValueTables.errorCodes.get((byte) 2));
        assertEquals("Nm³/h", ValueTables.units.get((byte) 0));
        assertEquals("Nm³", ValueTables.units.get((byte) 2));
        assertEquals("°C", ValueTables.units.get((byte) 3));
        assertEquals("kPa", ValueTables.units.get((byte) 4));
        assertEquals("", ValueTables.units.get((byte) 9));
        assertEquals(17, ValueTables.mode);
    }
}
