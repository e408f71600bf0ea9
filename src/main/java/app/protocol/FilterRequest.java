/*
 * Encodes one level byte into a request behind the fixed header 3, 0x57.
 */
package app.protocol;

public class FilterRequest extends BaseCodec {

    public static class Payload {

        public byte level;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        // A two-byte header followed by the caller's level byte, three bytes long.
        byte[] buffer = new byte[3];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 0x57;
        // No range check is made: a level of -1 goes out as 0xFF.
        buffer[p++] = instance.level;

        return buffer;
    }

}
