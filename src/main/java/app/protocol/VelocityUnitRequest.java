/*
 * Builds the four-byte request for a short: header bytes 3 and 0x45, then its two bytes.
 */
package app.protocol;

public class VelocityUnitRequest extends BaseCodec {

    public static class Payload {

        public short value;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        byte[] buffer = new byte[4];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 0x45;

        // Low byte first, then high. 0x7FFF becomes 0xFF, 0x7F.
        buffer[p++] = (byte) (instance.value);
        // For example, 258 (0x0102) is sent as 0x02, 0x01.
        buffer[p++] = (byte) (instance.value >> 8);

        return buffer;
    }

}
