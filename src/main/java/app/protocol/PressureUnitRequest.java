/*
 * Builds the four-byte request for a short: header bytes 3 and 5, then the value's two bytes.
 */
package app.protocol;

public class PressureUnitRequest extends BaseCodec {

    public static class Payload {

        public short value;
    }

    @Override
    public byte[] encode(Object payload) {

        // A null payload gets through the cast and throws NullPointerException at instance.value.
        Payload instance = (Payload) payload;

        byte[] buffer = new byte[4];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 5;

        // Low byte first; 300 is sent as 0x2C, 0x01, and negative values go out in two's
        // complement.
        buffer[p++] = (byte) (instance.value);
        buffer[p++] = (byte) (instance.value >> 8);

        return buffer;
    }

}
