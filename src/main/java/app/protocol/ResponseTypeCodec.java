/*
 * Codec keyed by kind: encode returns one of fourteen two-byte commands, decode reads the payload
 * after BaseCodec's status check as a boxed Float, Integer, Short or Byte, and sizeOf gives the
 * reply length. Unlike CodeTableCodec, decode has no try block, so errors from super.decode or
 * from the reads propagate directly. Any unknown kind encodes {9, 10} and decodes as a float.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ResponseTypeCodec extends BaseCodec {

    // kind
    public final int kind;

    // -----------------------------------------
    // Construction
    // -----------------------------------------

    public ResponseTypeCodec(int kind) {

        // The kind is not checked here; every method switches on it at each call.
        this.kind = kind;
    }

    // -----------------------------------------
    // encode / decode / sizeOf
    // -----------------------------------------

    @Override
    public byte[] encode(Object payload) {

        // Each kind maps to one fixed pair, and the payload argument plays no part in any case.
        switch (kind) {

            case 0:
                return new byte[] {7, 15};

            case 1:
                return new byte[] {7, 20};

            case 2:
                return new byte[] {1, 1};

            case 3:
                return new byte[] {1, 5};

            case 4:
                return new byte[] {1, 23};

            case 5:
                return new byte[] {11, 6};

            case 6:
                return new byte[] {3, 72};

            case 7:
                return new byte[] {3, 95};

            case 8:
                return new byte[] {3, 70};

            case 9:
                return new byte[] {3, 66};

            case 10:
                return new byte[] {3, 4};

            case 11:
                return new byte[] {3, 82};

            case 12:
                return new byte[] {3, 86};

            case 13:
                return new byte[] {3, 114};

        }

        // Any kind outside 0 to 13, negatives included, sends this command.
        return new byte[] {9, 10};
    }

    @Override
    public Object decode(byte[] frame) {

        switch (kind) {

            case 0: {

                byte[] buffer = (byte[]) super.decode(frame);

                // Four-byte reads throw IndexOutOfBoundsException from wrap when the payload is
                // shorter than four bytes.
                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                b.order(ByteOrder.LITTLE_ENDIAN);

                return b.getFloat();
            }

            case 1:
                // Byte results stay signed; only kind 3 widens its byte to an unsigned int.
                return ((byte[]) super.decode(frame))[0];

            case 2: {

                byte[] buffer = (byte[]) super.decode(frame);

                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                b.order(ByteOrder.LITTLE_ENDIAN);

                // Kinds 2 and 4 read a signed little-endian int, so payload {0xFF, 0, 0, 0} gives
                // 255.
                return (b.getInt());
            }

            case 3: {

                byte[] buffer = (byte[]) super.decode(frame);

                // The byte is read unsigned: negative bytes are raised by 256. For example, -56
                // becomes 200, while 50 stays 50 and 120 stays 120.
                if (buffer[0] < 0) {

                    return buffer[0] + 256;

                } else {

                    return (int) buffer[0];
                }

            }

            case 4: {

                byte[] buffer = (byte[]) super.decode(frame);
                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                b.order(ByteOrder.LITTLE_ENDIAN);

                return (b.getInt());
            }

            case 5:
                return ((byte[]) super.decode(frame))[0];

            case 6: {

                byte[] buffer =  (byte[]) super.decode(frame);

                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                b.order(ByteOrder.LITTLE_ENDIAN);

                return (b.getFloat());
            }

            case 7: {

                byte[] buffer =  (byte[]) super.decode(frame);

                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                b.order(ByteOrder.LITTLE_ENDIAN);

                return (b.getFloat());
            }

            case 8: {

                byte[] buffer = (byte[]) super.decode(frame);

                // Two-byte reads give a signed short, so payload {0x00, 0x80} gives -32768.
                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 2);
                b.order(ByteOrder.LITTLE_ENDIAN);

                return (b.getShort());
            }

            case 9: {

                byte[] buffer = (byte[]) super.decode(frame);

                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 2);
                b.order(ByteOrder.LITTLE_ENDIAN);

                return (b.getShort());
            }

            case 10: {

                byte[] buffer = (byte[]) super.decode(frame);

                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 2);
                b.order(ByteOrder.LITTLE_ENDIAN);

                return (b.getShort());
            }

            case 11: {

                byte[] buffer = (byte[]) super.decode(frame);

                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                b.order(ByteOrder.LITTLE_ENDIAN);

                return (b.getFloat());
            }

            case 12:
                return ((byte[]) super.decode(frame))[0];

            case 13:
                return ((byte[]) super.decode(frame))[0];

            default: {

                byte[] buffer = (byte[]) super.decode(frame);

                ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                b.order(ByteOrder.LITTLE_ENDIAN);

                // Unknown kinds decode as a four-byte float, which matches the default size of 8.
                return (b.getFloat());
            }
        }
    }

    /**
     * The size depends on kind alone; the payload argument is not read.
     */
    @Override
    public int sizeOf(Object payload) {


        // Sizes are four status bytes plus the value read: 5 for a byte and 6 for a short.
        switch (kind) {

            case 1:
                return 5;

            case 3:
                return 5;

            case 5:
                return 5;

            case 8:
                return 6;

            case 9:
                return 6;

            case 10:
                return 6;

            case 12:
                return 5;

            case 13:
                return 5;

        }

        // All remaining kinds, including unknown ones, read four bytes, so 4 + 4 = 8.
        return 8;
    }

}
