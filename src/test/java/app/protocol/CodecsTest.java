/*
 * Checks every codec against byte frames built by hand with little-endian buffers. Requests are
 * checked as a [group, command] header followed by the encoded payload. Replies are checked as a
 * 4-byte status followed by the payload: decoding removes the status, and a non-zero status or a
 * frame that is too short throws ProtocolException. sizeOf is checked as the expected reply
 * length, that is, 4 status bytes plus the payload width. Each test builds its own codec, so no
 * test depends on another.
 */
package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import app.error.ProtocolException;
import app.util.HexUtil;
import result.SuccessResult;

/**
 * The codecs as frame shapes: requests are [group, command, little-endian payload], replies a
 * 4-byte little-endian status and the payload.
 */
public class CodecsTest {

    /**
     * Each int is narrowed with a cast, so 0x80 and -128 give the same byte. This lets frames be
     * written as unsigned values such as 0xFF.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * Allocates exactly size bytes, so array() returns the whole buffer, including any zero bytes
     * left unwritten at the end.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A reply frame: the status, then the payload. */
    private static byte[] reply(int status, byte[] payload) {
        // The status is written first as a little-endian int, so status 5 becomes 05 00 00 00, and
        // the payload follows it.
        return le(4 + payload.length).putInt(status).put(payload).array();
    }

    /**
     * A reply with status zero, the only status that decoding accepts.
     */
    private static byte[] ok(int... payload) {
        return reply(0, bytes(payload));
    }

    private static byte[] concat(byte[]... parts) {
        // The capacity is the sum of the part lengths, so array() holds exactly the parts, in the
        // order given.
        ByteBuffer out = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] part : parts) {
            out.put(part);
        }
        return out.array();
    }

    /**
     * Every request codec is checked here: the header comes first, then the fields in declaration
     * order, each one little-endian.
     */
    @Test
    public void requestsAreHeaderThenLittleEndianPayload() {
        OutputModeRequest.Payload flag = new OutputModeRequest.Payload();
        flag.flag = 5;
        // A one-byte field is copied as it is: flag 5 follows the header 7, 13.
        assertArrayEquals(bytes(7, 13, 5), new OutputModeRequest().encode(flag));

        ConsumptionUnitRequest.Payload unit = new ConsumptionUnitRequest.Payload();
        unit.value = 0x1234;
        // 0x1234 is written low byte first, giving 34 12.
        assertArrayEquals(bytes(3, 71, 0x34, 0x12), new ConsumptionUnitRequest().encode(unit));

        PipeDiameterRequest.Payload diameter = new PipeDiameterRequest.Payload();
        diameter.value = 1f;
        // 1f has the IEEE 754 bits 0x3F800000, so little-endian it is 00 00 80 3F.
        assertArrayEquals(bytes(3, 46, 0, 0, 0x80, 0x3F), new PipeDiameterRequest().encode(diameter));

        DoubleRequest.Payload total = new DoubleRequest.Payload();
        total.value = 1.0;
        // The double 1.0 is 0x3FF0000000000000, so seven low bytes come out as 00 00 00 00 00 00
        // F0 and the last as 3F.
        assertArrayEquals(bytes(3, 75, 0, 0, 0, 0, 0, 0, 0xF0, 0x3F), new DoubleRequest().encode(total));

        TwoFloatRequest.Payload range = new TwoFloatRequest.Payload();
        range.firstValue = 1f;
        range.secondValue = 2f;
        // The two floats are written back to back with no separator; 2f is 0x40000000.
        assertArrayEquals(bytes(7, 16, 0, 0, 0x80, 0x3F, 0, 0, 0, 0x40), new TwoFloatRequest().encode(range));

        ByteFloatRequest.Payload gas = new ByteFloatRequest.Payload();
        gas.gasIndex = 1;
        gas.molarMass = -1f;
        // The byte comes before the float, and -1f is 0xBF800000.
        assertArrayEquals(bytes(3, 15, 1, 0, 0, 0x80, 0xBF), new ByteFloatRequest().encode(gas));

        ByteIntCodec.ByteIntPayload logger = new ByteIntCodec.ByteIntPayload();
        logger.flag = 2;
        logger.startTime = 300;
        // 300 is 0x012C, so after the flag byte 2 the int is 2C 01 00 00.
        assertArrayEquals(bytes(11, 9, 2, 0x2C, 0x01, 0, 0), new ByteIntCodec().encode(logger));

        PrefixedBytesCodec.PrefixedBytesPayload proxied = new PrefixedBytesCodec.PrefixedBytesPayload();
        proxied.data = bytes(11, 4);
        // A single byte 1 sits between the header 10, 1 and the data 11, 4.
        assertArrayEquals(bytes(10, 1, 1, 11, 4), new PrefixedBytesCodec().encode(proxied));

        ByteArrayCodec2.ByteArrayPayload text = new ByteArrayCodec2.ByteArrayPayload();
        // The payload holds 17 bytes, but the frame keeps only the first 15 after the header, so
        // the last two characters are dropped.
        text.data = Arrays.copyOf("Logger-ABCDEFGHIJ".getBytes(), 17);
        byte[] textFrame = new ByteArrayCodec2().encode(text);
        assertArrayEquals(concat(bytes(11, 3), "Logger-ABCDEFGH".getBytes()), textFrame);

        LongBytesCodec.LongBytesPayload serial = new LongBytesCodec.LongBytesPayload();
        serial.baudRate = 19200;
        serial.parity = 1;
        serial.stopBits = 2;
        serial.response = 20;
        serial.deviceAddress = 7;
        // 19200 is 0x4B00, giving 00 4B 00 00. The four single-byte fields follow in order:
        // parity, stop bits, response and address.
        assertArrayEquals(bytes(2, 5, 0x00, 0x4B, 0, 0, 1, 2, 20, 7), new LongBytesCodec().encode(serial));

        RecordListCodec.RecordListHeader channels = new RecordListCodec.RecordListHeader();
        channels.firstChannel = 2;
        channels.channelCount = 3;
        assertArrayEquals(bytes(3, 1, 2, 3), new RecordListCodec().encode(channels));
        // The reply size is 4 status bytes plus one 16-byte record per channel, so 3 channels give
        // 52.
        assertEquals(4 + 3 * 16, new RecordListCodec().sizeOf(channels));
    }

    /**
     * Shows how the shared reply handling treats good, refused and truncated frames.
     */
    @Test
    public void replyStatusIsStrippedAndFailuresThrow() {
        Codec codec = new PipeDiameterRequest();
        // The four status bytes are dropped and the rest comes back as a byte array. An empty
        // payload gives an empty array, not null.
        assertArrayEquals(bytes(1, 2), (byte[]) codec.decode(ok(1, 2)));
        assertArrayEquals(new byte[0], (byte[]) codec.decode(ok()));
        // With no payload to size, the expected reply is only the 4 status bytes.
        assertEquals(4, codec.sizeOf(null));

        // Any non-zero status is refused, and its value is kept in replyCode.
        ProtocolException refused = assertThrows(ProtocolException.class, () -> codec.decode(reply(5, new byte[0])));
        assertEquals(5, refused.replyCode);
        // FF FF FF FF is read as the signed int -1, and it is refused too. The check is against
        // zero, not against positive values.
        ProtocolException negative = assertThrows(ProtocolException.class,
                () -> codec.decode(bytes(0xFF, 0xFF, 0xFF, 0xFF)));
        assertEquals(-1, negative.replyCode);
        // A frame shorter than the 4 status bytes sets code to 393218 rather than setting
        // replyCode.
        ProtocolException cut = assertThrows(ProtocolException.class, () -> codec.decode(bytes(0, 0, 0)));
        assertEquals(393218L, cut.code);

        // overriding decoders check the status first too
        assertEquals(2, assertThrows(ProtocolException.class,
                () -> new CodeTableCodec(6).decode(reply(2, bytes(17)))).replyCode);
        assertEquals(2, assertThrows(ProtocolException.class,
                () -> new ResponseTypeCodec(3).decode(reply(2, bytes(1)))).replyCode);
        // Codecs with their own decode still check the status before reading any payload. An empty
        // status-0 reply to CodeTableCodec(6) raises the same frame error code, 393218, rather
        // than an index error.
        assertEquals(2, assertThrows(ProtocolException.class,
                () -> new RecordListCodec().decode(reply(2, new byte[16]))).replyCode);
        // an empty mode reply is a frame error, not an index error
        assertEquals(393218L, assertThrows(ProtocolException.class, () -> new CodeTableCodec(6).decode(ok())).code);
    }

    /**
     * The constructor's kind chooses both the request header and how the reply payload is read.
     */
    @Test
    public void kindsPickTheCommandAndTheReplyType() {
        // CodeTableCodec: byte, float, long, masked short, little-endian short, raw bytes
        assertArrayEquals(bytes(3, 47), new CodeTableCodec(10).encode(null));
        // With a null payload only the header is sent; kind 10 gives 3, 47 and kind 4 gives 1, 14.
        assertArrayEquals(bytes(1, 14), new CodeTableCodec(4).encode(null));
        // A kind outside the known range falls back to the header 9, 12.
        assertArrayEquals(bytes(9, 12), new CodeTableCodec(99).encode(null));
        // Kind 0 decodes a single byte and returns it boxed as a Byte, so the expected value must
        // also be cast to byte.
        assertEquals((byte) 7, new CodeTableCodec(0).decode(ok(7)));
        assertEquals(1f, new CodeTableCodec(10).decode(ok(0, 0, 0x80, 0x3F)));
        // Kind 4 reads all eight payload bytes as a little-endian long.
        assertEquals(20240201L, new CodeTableCodec(4).decode(reply(0, le(8).putLong(20240201L).array())));
        // 80 01 is read low byte first as 0x0180, which is 384.
        assertEquals((short) 384, new CodeTableCodec(5).decode(ok(0x80, 0x01)));
        // 01 06 is read low byte first as 0x0601.
        assertEquals((short) 0x0601, new CodeTableCodec(11).decode(ok(0x01, 0x06)));
        // Kind 2 returns the payload bytes unchanged.
        assertArrayEquals(bytes(9, 8), (byte[]) new CodeTableCodec(2).decode(ok(9, 8)));
        // Each size is 4 plus the payload width: 5 for a byte, 6 for a short, 8 for a float or
        // int, 12 for a long. Kind 2 reports only 4, because its raw payload has no fixed width.
        int[] codeTableSizes = {5, 8, 4, 5, 12, 6, 5, 5, 5, 8, 8, 6, 8, 6, 8, 4};
        for (int kind = 0; kind < codeTableSizes.length; kind++) {
            assertEquals("CodeTableCodec(" + kind + ")", codeTableSizes[kind], new CodeTableCodec(kind).sizeOf(null));
        }

        // ResponseTypeCodec: int, unsigned device type byte, float, short
        assertArrayEquals(bytes(1, 1), new ResponseTypeCodec(2).encode(null));
        // Kind 3 sends 1, 5, and an unknown kind falls back to 9, 10.
        assertArrayEquals(bytes(1, 5), new ResponseTypeCodec(3).encode(null));
        assertArrayEquals(bytes(9, 10), new ResponseTypeCodec(99).encode(null));
        // Kind 2 reads a little-endian int, so C9 00 00 00 gives 201.
        assertEquals(201, new ResponseTypeCodec(2).decode(ok(201, 0, 0, 0)));
        // -55 is stored as the byte 0xC9 and read back unsigned as 201. Values below 128, such as
        // 50 and 120, come through unchanged.
        assertEquals(201, new ResponseTypeCodec(3).decode(ok(-55)));
        assertEquals(50, new ResponseTypeCodec(3).decode(ok(50)));
        assertEquals(120, new ResponseTypeCodec(3).decode(ok(120)));
        // 100f has the bits 0x42C80000, written low byte first.
        assertEquals(100f, new ResponseTypeCodec(6).decode(ok(0, 0, 0xC8, 0x42)));
        assertEquals((short) 0x0203, new ResponseTypeCodec(10).decode(ok(0x03, 0x02)));
        // Kind 12 gives a boxed Byte, not an int.
        assertEquals((byte) 5, new ResponseTypeCodec(12).decode(ok(5)));
        // The same sizing rule applies: 4 status bytes plus 1, 2 or 4 payload bytes.
        int[] responseSizes = {8, 5, 8, 5, 8, 5, 8, 8, 6, 6, 6, 8, 5, 5, 8};
        for (int kind = 0; kind < responseSizes.length; kind++) {
            assertEquals("ResponseTypeCodec(" + kind + ")", responseSizes[kind], new ResponseTypeCodec(kind).sizeOf(null));
        }
    }

    /**
     * Checks that the record list reply is split into fixed 16-byte records.
     */
    @Test
    public void recordListDecodesSixteenByteRecords() {
        // Each record holds an 8-byte double, a 4-byte status, a 1-byte flag, a 2-byte unit code
        // and a 1-byte marker, 16 bytes in all.
        byte[] first = le(16).putDouble(12.5).putInt(0).put((byte) 0).putShort((short) 0x0601).put((byte) 0).array();
        byte[] second = le(16).putDouble(3.2).putInt(3).put((byte) 1).putShort((short) -1).put((byte) 1).array();
        @SuppressWarnings("unchecked")
        List<RecordListCodec.RecordItem> records =
                (List<RecordListCodec.RecordItem>) new RecordListCodec().decode(reply(0, concat(first, second)));

        // After the status, the payload is cut into consecutive 16-byte records, kept in order.
        assertEquals(2, records.size());
        // The value is kept as its raw first 8 bytes and is not converted to a double.
        assertArrayEquals(Arrays.copyOf(first, 8), records.get(0).value);
        assertEquals(0, records.get(0).status);
        assertEquals(0x0601, records.get(0).unitCode);
        assertEquals(0, records.get(0).marker);
        assertArrayEquals(Arrays.copyOf(second, 8), records.get(1).value);
        assertEquals(3, records.get(1).status);
        assertEquals(1, records.get(1).flag);
        // The unit code is a signed short, so FF FF becomes -1.
        assertEquals(-1, records.get(1).unitCode);
        assertEquals(1, records.get(1).marker);
    }

    /**
     * Codecs whose replies fill named payload fields instead of returning a single value.
     */
    @Test
    public void structuredRepliesDecodeTheirFields() {
        LongHeaderCodec serialCodec = new LongHeaderCodec();
        // The request has no body, and the reply size of 12 is 4 status bytes plus 8 payload
        // bytes.
        assertArrayEquals(bytes(2, 4), serialCodec.encode(null));
        assertEquals(12, serialCodec.sizeOf(null));
        LongHeaderCodec.LongHeaderPayload serial =
                (LongHeaderCodec.LongHeaderPayload) serialCodec.decode(ok(0x00, 0x4B, 0, 0, 1, 2, 20, 7));
        // The first four payload bytes, 00 4B 00 00, form 19200; the next four bytes map one to
        // one onto the later fields.
        assertEquals(19200L, serial.baudRate);
        assertEquals(1, serial.parity);
        assertEquals(2, serial.stopBits);
        assertEquals(20, serial.response);
        assertEquals(7, serial.deviceAddress);

        ShortValueCodec waitingCodec = new ShortValueCodec();
        // This request ends with a fixed byte 1 after the header. The reply size of 7 is the
        // status plus a ready byte and a short.
        assertArrayEquals(bytes(10, 3, 1), waitingCodec.encode(null));
        assertEquals(7, waitingCodec.sizeOf(null));
        ShortValueCodec.ShortValuePayload waiting = (ShortValueCodec.ShortValuePayload) waitingCodec.decode(ok(1, 0x80, 0x01));
        assertEquals(1, waiting.ready);
        // 80 01 after the ready byte is read as 0x0180, which is 384.
        assertEquals(384, waiting.length);

        IntReplyCodec flagCodec = new IntReplyCodec();
        assertArrayEquals(bytes(11, 10), flagCodec.encode(null));
        assertEquals(9, flagCodec.sizeOf(null));
        // The reply size of 9 is the status plus a byte and an int. The value skips the first
        // payload byte and reads 2C 01 00 00 as 300.
        assertEquals(300, ((IntReplyCodec.Payload) flagCodec.decode(ok(1, 0x2C, 0x01, 0, 0))).value);

        TimedIntCodec timedCodec = new TimedIntCodec();
        assertArrayEquals(bytes(11, 12), timedCodec.encode(null));
        assertEquals(9, timedCodec.sizeOf(null));
        // The state byte 2 comes first, then the int 60 as the stop time.
        TimedIntCodec.TimedIntPayload timed = (TimedIntCodec.TimedIntPayload) timedCodec.decode(ok(2, 60, 0, 0, 0));
        assertEquals(2, timed.startStopState);
        assertEquals(60, timed.stopTime);

        ByteFloatCodec gasCodec = new ByteFloatCodec();
        assertArrayEquals(bytes(3, 14), gasCodec.encode(null));
        assertEquals(9, gasCodec.sizeOf(null));
        // The gas index byte comes first, then the float 1f as the molar mass.
        ByteFloatCodec.ByteFloatPayload gas = (ByteFloatCodec.ByteFloatPayload) gasCodec.decode(ok(3, 0, 0, 0x80, 0x3F));
        assertEquals(3, gas.gasIndex);
        assertEquals(1f, gas.molarMass, 0f);

        ByteArrayWrapCodec fetchCodec = new ByteArrayWrapCodec();
        assertArrayEquals(bytes(10, 2, 1), fetchCodec.encode(null));
        ByteArrayWrapCodec.WrapSizePayload size = new ByteArrayWrapCodec.WrapSizePayload();
        size.length = 12;
        // Unlike the other codecs, sizeOf takes the expected length from a WrapSizePayload: 4 plus
        // 12 gives 16.
        assertEquals(16, fetchCodec.sizeOf(size));
        byte[] frame = ok(0, 0, 0, 0, 42);
        byte[] fetched = ((ByteArrayWrapCodec.WrapBytesPayload) fetchCodec.decode(frame)).bytes;
        assertArrayEquals(bytes(0, 0, 0, 0, 42), fetched);
        // Index 8 is the last payload byte, 4 status bytes plus offset 4. Changing the frame after
        // decoding leaves the fetched array unchanged, so decode returns a copy.
        frame[8] = 0;
        assertEquals(42, fetched[4]);
    }

    @Test
    public void commandFactoryGivesARawExchangeForStatusOkOnly() {
        // Only code 0 yields a codec, and it is a SuccessResult.
        Codec raw = CommandFactory.create(0);
        assertTrue(raw instanceof SuccessResult);
        byte[] request = bytes(1, 6);
        // The request bytes pass through encode unchanged, with no header added.
        assertArrayEquals(request, raw.encode(request));
        // For this two-byte request the expected reply size is 5.
        assertEquals(5, raw.sizeOf(request));
        // Decoding removes the status here as well.
        assertArrayEquals(bytes(9), (byte[]) raw.decode(ok(9)));
        // Every other code, including negative ones, gives null.
        assertNull(CommandFactory.create(2));
        assertNull(CommandFactory.create(-1));

        // Each byte becomes two uppercase hex digits, separated by single spaces; 0xFF prints as
        // FF with no sign extension.
        assertEquals("03 4A FF", HexUtil.toHexString(bytes(3, 0x4A, 0xFF)));
        // Both an empty array and null give an empty string.
        assertEquals("", HexUtil.toHexString(new byte[0]));
        assertEquals("", HexUtil.toHexString(null));
    }
}
