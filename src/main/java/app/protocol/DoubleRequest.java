/*
 * Request encoder that writes a two-byte header and then the double in little-endian order, 2 + 8
 * = 10 bytes; decode and sizeOf come from BaseCodec.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DoubleRequest extends BaseCodec {

    public static class Payload {

        public double value;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        byte[] buffer = new byte[10];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 0x4b;

        ByteBuffer b = ByteBuffer.allocate(8);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putDouble(instance.value);

        System.arraycopy(b.array(), 0, buffer, p, 8);

        return buffer;
    }

}
