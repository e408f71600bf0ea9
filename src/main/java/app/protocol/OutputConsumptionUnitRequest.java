/*
 * Builds a three-byte request: the header 7, 0x15, then the unit index.
 */
package app.protocol;

public class OutputConsumptionUnitRequest extends BaseCodec {

    public static class Payload {

        public byte unitIndex;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        // Three bytes: a fixed two-byte header, then the unit index exactly as supplied.
        byte[] buffer = new byte[3];

        int p = 0;

        buffer[p++] = 7;
        buffer[p++] = 0x15;
        // Any byte is sent unchecked, so an index of -56 goes out as 0xC8.
        buffer[p++] = instance.unitIndex;

        return buffer;
    }

}
