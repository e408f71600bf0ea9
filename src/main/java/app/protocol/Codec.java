package app.protocol;

/**
 * Same three operations as BaseCodec, but BaseCodec does not implement this interface, so its
 * subclasses are not Codecs.
 */
public interface Codec {
    byte[] encode(Object payload);

    Object decode(byte[] packet);

    int sizeOf(Object payload);
}
