/*
 * Encodes an int into a six-byte request: the fixed header 1, 22, then the value's four bytes;
 * only encode is overridden here.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClockRequest extends BaseCodec {

    public static class Payload {

        public int value;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        // Header bytes 1 and 22, then the int little-endian. A value of 256 is sent as 00 01 00
        // 00.
        byte[] buffer = new byte[6];

        int p = 0;

        buffer[p++] = 1;
        buffer[p++] = 22;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        // Negative values go out in two's complement, so -1 is sent as FF FF FF FF after the
        // header.
        b.putInt(instance.value);

        System.arraycopy(b.array(), 0, buffer, p, 4);

        return buffer;
    }

}
