/*
 * Base codec that unwraps reply frames: decode checks a four-byte little-endian status word and
 * returns the bytes after it, while subclasses supply encode and may reinterpret the returned
 * array.
 */
package app.protocol;

import app.error.ProtocolException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BaseCodec implements Codec {

    // -----------------------------------------
    // encode / decode / sizeOf
    // -----------------------------------------

    abstract public byte[] encode(Object payload);

    @Override
    public Object decode(byte[] buffer) {

        try {

            if (buffer.length < 4) {

                // Frames shorter than the status word fail with this code.
                throw new ProtocolException(0x60002L);
            }

            ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
            b.order(ByteOrder.LITTLE_ENDIAN);

            // getInt is signed, so status bytes FF FF FF FF give a reply of -1, not 4294967295.
            long reply = b.getInt();

            // Any nonzero status stops decoding with a ProtocolException that carries it in
            // replyCode; frame {0,0,0,0,42} passes and yields payload {42}.
            if (reply != 0L) {

                ProtocolException exception = new ProtocolException(0L);
                exception.replyCode = reply;

                throw exception;
            }

            if (buffer.length < 4) {

                return null;
            }

            byte[] payload = new byte[buffer.length - 4];

            System.arraycopy(buffer, 4, payload, 0, payload.length);

            return payload;

        } catch (Throwable thrown) {

            // sneakyThrow rethrows every failure unchanged; the outer throw only tells the
            // compiler that this path ends.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int sizeOf(Object payload) {

        return 4;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

        throw (T) thrown;
    }

}
