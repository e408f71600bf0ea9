/*
 * Request encoder that writes the header bytes 7 and 0x10 and then two floats in little-endian
 * order, 2 + 4 + 4 = 10 bytes.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TwoFloatRequest extends BaseCodec {

    public static class Payload {

        public float firstValue;
        public float secondValue;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        byte[] buffer = new byte[10];

        int p = 0;

        buffer[p++] = 7;
        buffer[p++] = 0x10;

        {
            ByteBuffer b = ByteBuffer.allocate(4);
            b.order(ByteOrder.LITTLE_ENDIAN);
            // A firstValue of 1.0f becomes bytes 00 00 80 3F at offsets 2 to 5.
            b.putFloat(instance.firstValue);

            System.arraycopy(b.array(), 0, buffer, p, 4);
            // Advancing p by four puts the second float at offset 6; without it, both floats would
            // land at offset 2.
            p+=4;
        }

        {
            ByteBuffer b = ByteBuffer.allocate(4);
            b.order(ByteOrder.LITTLE_ENDIAN);
            b.putFloat(instance.secondValue);

            System.arraycopy(b.array(), 0, buffer, p, 4);
        }

        return buffer;
    }

}
