package app.protocol;

/**
 * The three operations of a request/reply pair; BaseCodec implements it for every codec here.
 */
public interface Codec {
    byte[] encode(Object payload);

    Object decode(byte[] packet);

    int sizeOf(Object payload);
}
