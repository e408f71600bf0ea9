/*
 * encode passes the payload through unchanged as the request bytes, so it must be a byte array,
 * and sizeOf adds length payload bytes to the base codec's reply size.
 */
package result;

import app.protocol.BaseCodec;

/**
 * A raw exchange for a reply with status OK: the request is the given frame, the reply carries
 * length payload bytes, decoded to those bytes.
 */
public class SuccessResult extends BaseCodec {
    public final int length;

    public SuccessResult(int length) {
        this.length = length;
    }

    @Override
    public byte[] encode(Object payload) {
        return (byte[]) payload;
    }

    @Override
    public int sizeOf(Object payload) {
        return super.sizeOf(payload) + length;
    }
}
