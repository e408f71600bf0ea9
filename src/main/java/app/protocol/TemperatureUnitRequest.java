/*
 * Builds the four-byte request for a short: header bytes 3 and 3, then the value's two bytes.
 */
package app.protocol;

public class TemperatureUnitRequest extends BaseCodec {

    public static class Payload {

        public short value;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        byte[] buffer = new byte[4];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 3;

        // Little-endian short: 0x00FF becomes 0xFF, 0x00, and -1 becomes 0xFF, 0xFF.
        buffer[p++] = (byte) (instance.value);
        // The cast keeps only bits 8 to 15 of the original value.
        buffer[p++] = (byte) (instance.value >> 8);

        return buffer;
    }

}
