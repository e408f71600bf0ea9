/*
 * Builds the four-byte request for a short: header bytes 3 and 0x43, then the value in two bytes.
 */
package app.protocol;

public class FlowUnitRequest extends BaseCodec {

    public static class Payload {

        public short value;
    }

    @Override
    public byte[] encode(Object payload) {

        // The payload must be a FlowUnitRequest.Payload; any other type fails this cast with
        // ClassCastException.
        Payload instance = (Payload) payload;

        byte[] buffer = new byte[4];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 0x43;

        // Stored little-endian, so 0x0102 goes out as 0x02, 0x01. The cast keeps only the low
        // eight bits of each shift.
        buffer[p++] = (byte) (instance.value);
        buffer[p++] = (byte) (instance.value >> 8);

        return buffer;
    }

}
