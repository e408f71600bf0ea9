/*
 * Codec that sends a fixed two-byte command and decodes a reply holding one leading byte followed
 * by a little-endian int.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntReplyCodec extends BaseCodec {

    public class Payload {

        public int value;
    }


    @Override
    public byte[] encode(Object payload) {

        return new byte[] {11, 10};
    }

    @Override
    public Object decode(byte[] frame) {

        byte[] buffer = (byte[]) super.decode(frame);

        Payload payload = new Payload();

        byte flag = buffer[0];

        // wrap with offset 1 starts reading at payload byte 1, so {x, 0x10, 0, 0, 0} gives 16.
        ByteBuffer b = ByteBuffer.wrap(buffer, 1, 4);
        b.order(ByteOrder.LITTLE_ENDIAN);

        payload.value = b.getInt();

        return payload;
    }

    @Override
    public int sizeOf(Object payload) {

        return 9;
    }

}
