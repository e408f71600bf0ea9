/*
 * Codec that sends a fixed two-byte command and returns the first payload byte as the mode of a
 * Payload.
 */
package app.protocol;

public class ByteReplyCodec extends BaseCodec {

    public class Payload {

        public byte mode;
    }


    @Override
    public byte[] encode(Object payload) {

        return new byte[] {11, 2};
    }

    @Override
    public Object decode(byte[] frame) {

        byte[] buffer = (byte[]) super.decode(frame);

        Payload payload = new Payload();

        // An empty payload throws ArrayIndexOutOfBoundsException here.
        payload.mode = buffer[0];

        return payload;
    }

    @Override
    public int sizeOf(Object payload) {

        // Four status bytes plus one mode byte.
        return 5;
    }

}
