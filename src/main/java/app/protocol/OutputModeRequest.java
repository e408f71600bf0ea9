/*
 * Builds a three-byte request: the header 7, 0x0d, then the flag byte.
 */
package app.protocol;

public class OutputModeRequest extends BaseCodec {

    public static class Payload {

        public byte flag;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        // Two header bytes followed by the flag byte as given, three bytes in total.
        byte[] buffer = new byte[3];

        int p = 0;

        buffer[p++] = 7;
        buffer[p++] = 0x0d;
        // The flag passes through unchanged: 1 is sent as 0x01 and -1 as 0xFF.
        buffer[p++] = instance.flag;

        return buffer;
    }

}
