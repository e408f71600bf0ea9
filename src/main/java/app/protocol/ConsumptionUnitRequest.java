/*
 * Encodes a short into a four-byte request: the fixed header 3, 0x47, then the value's two bytes.
 */
package app.protocol;

public class ConsumptionUnitRequest extends BaseCodec {

    public static class Payload {

        public short value;
    }

    @Override
    public byte[] encode(Object payload) {

        // A null payload passes this cast and fails with NullPointerException when value is read.
        Payload instance = (Payload) payload;

        byte[] buffer = new byte[4];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 0x47;

        // The value is written low byte first, so 0x1234 becomes 0x34 then 0x12, and -2 becomes
        // 0xFE, 0xFF.
        buffer[p++] = (byte) (instance.value);
        buffer[p++] = (byte) (instance.value >> 8);

        return buffer;
    }

}
