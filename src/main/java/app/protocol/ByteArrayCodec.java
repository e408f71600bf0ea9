/*
 * Codec that sends a fixed two-byte command and wraps each reply payload, whatever its length, in
 * a fresh copy inside a Payload.
 */
package app.protocol;

public class ByteArrayCodec extends BaseCodec {

    public static class Payload {

        public byte[] data;
    }

    @Override
    public byte[] encode(Object payload) {

        return new byte[] {11, 4};
    }

    @Override
    public Object decode(byte[] frame) {

        byte[] buffer = (byte[]) super.decode(frame);

        Payload payload = new Payload();

        byte[] data = new byte[buffer.length];
        System.arraycopy(buffer, 0, data, 0, buffer.length);
        payload.data = data;

        return payload;
    }

    @Override
    public int sizeOf(Object payload) {

        // Four status bytes plus fifteen payload bytes.
        return 19;
    }

}
