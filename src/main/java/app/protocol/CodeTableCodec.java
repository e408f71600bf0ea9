/*
 * Codec whose behavior is chosen by kind: encode picks a two-byte command, decode turns the
 * payload that BaseCodec leaves after the status word into a boxed Byte, Short, Float or Long, and
 * sizeOf gives four status bytes plus that value's width. The kind is fixed at construction, so
 * one instance serves one command. Kind 2 has no decode or sizeOf case and falls back to the raw
 * payload array and four bytes, while kind 14 decodes a float but encodes through the default
 * command.
 */
package app.protocol;

import app.error.ProtocolException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CodeTableCodec extends BaseCodec {

    // kind
    public final int kind;

    // -----------------------------------------
    // Construction
    // -----------------------------------------

    public CodeTableCodec(int kind) {

        this.kind = kind;
    }

    // -----------------------------------------
    // encode / decode / sizeOf
    // -----------------------------------------

    @Override
    public byte[] encode(Object payload) {

        switch (kind) {

            case 0:
                return new byte[] {7, 12};

            case 1:
                return new byte[] {7, 14};

            case 2:
                return new byte[] {4, 97};

            case 3:
                return new byte[] {1, 6};

            case 4:
                return new byte[] {1, 14};

            case 5:
                return new byte[] {11, 8};

            case 6:
                return new byte[] {3, 40};

            case 7:
                return new byte[] {3, 88};

            case 8:
                return new byte[] {3, 93};

            case 9:
                return new byte[] {3, 76};

            case 10:
                return new byte[] {3, 47};

            case 11:
                return new byte[] {3, 2};

            case 12:
                return new byte[] {3, 80};

            case 13:
                return new byte[] {3, 68};

        }

        // Reached for any kind without a case, including 14 and any negative value.
        return new byte[] {9, 12};
    }

    @Override
    public Object decode(byte[] frame) {

        // The try block passes every exception, including ProtocolException, through sneakyThrow
        // unchanged.
        try {

            switch (kind) {

                case 0:
                    // Byte results are signed, so a payload byte 0xC8 comes back as -56.
                    return ((byte[]) super.decode(frame))[0];

                case 1: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    // wrap throws IndexOutOfBoundsException when the payload is shorter than the
                    // four bytes read.
                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                    b.order(ByteOrder.LITTLE_ENDIAN);

                    return (b.getFloat());
                }

                case 3:
                    return ((byte[]) super.decode(frame))[0];

                case 4: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    // Reads eight bytes for a long, which matches the size of 12 that sizeOf gives
                    // for this kind.
                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, 8);
                    b.order(ByteOrder.LITTLE_ENDIAN);

                    return (b.getLong());
                }

                case 5: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    // Builds a little-endian signed short by hand: the low byte is masked to stay
                    // unsigned and the high byte keeps its sign. Payload {0x34, 0x12} gives 0x1234
                    // = 4660; {0xFF, 0xFF} gives 0xFFFFFF00 | 0xFF, cast to -1.
                    int high = (buffer[1] << 8);

                    return ((short) ((buffer[0] & 0xFF) | high));
                }

                case 6: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    // Only this kind checks for an empty payload, and it reports that case as a
                    // ProtocolException rather than an index error.
                    if ((buffer == null) || (buffer.length <= 0)) {

                        throw new ProtocolException(0x60002L);
                    }

                    return buffer[0];
                }

                case 7:
                    return ((byte[]) super.decode(frame))[0];

                case 8:
                    return ((byte[]) super.decode(frame))[0];

                case 9: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                    b.order(ByteOrder.LITTLE_ENDIAN);

                    return (b.getFloat());
                }

                case 10: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                    b.order(ByteOrder.LITTLE_ENDIAN);

                    return (b.getFloat());
                }

                case 11: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, 2);
                    b.order(ByteOrder.LITTLE_ENDIAN);

                    return (b.getShort());
                }

                case 12: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                    b.order(ByteOrder.LITTLE_ENDIAN);

                    return (b.getFloat());
                }

                case 13: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, 2);
                    b.order(ByteOrder.LITTLE_ENDIAN);

                    return (b.getShort());
                }

                case 14: {

                    byte[] buffer = (byte[]) super.decode(frame);

                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, 4);
                    b.order(ByteOrder.LITTLE_ENDIAN);

                    return (b.getFloat());
                }

                default:

                    // Kind 2 and unknown kinds return the payload array exactly as BaseCodec
                    // produced it.
                    return super.decode(frame);
            }

        } catch (Throwable thrown) {

            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int sizeOf(Object payload) {

        // Each size is four status bytes plus the decoded value: 5 for a byte, 6 for a short, 8
        // for a float and 12 for a long.
        switch (kind) {

            case 0:
                return 5;

            case 1:
                return 8;

            case 3:
                return 5;

            case 4:
                return 12;

            case 5:
                return 6;

            case 6:
                return 5;

            case 7:
                return 5;

            case 8:
                return 5;

            case 9:
                return 8;

            case 10:
                return 8;

            case 11:
                return 6;

            case 12:
                return 8;

            case 13:
                return 6;

            case 14:
                return 8;

            default:

                // Kind 2 and unknown kinds count only the four status bytes.
                return super.sizeOf(payload);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

        throw (T) thrown;
    }

}
