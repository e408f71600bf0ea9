/*
 * Encodes a float into a six-byte request: the header 3, 0x51, then the float's four bytes.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StandardTemperatureRequest extends BaseCodec {

    public static class Payload {

        public float value;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        // A two-byte header and a little-endian float. -1.0f follows the header as 00 00 80 BF.
        byte[] buffer = new byte[6];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 0x51;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        // Raw IEEE bits are sent without scaling: 20.0f, which is 0x41A00000, follows the header
        // as 00 00 A0 41.
        b.putFloat(instance.value);

        System.arraycopy(b.array(), 0, buffer, p, 4);

        return buffer;
    }

}
