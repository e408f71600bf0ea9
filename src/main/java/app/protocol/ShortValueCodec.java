/*
 * Sends the request 10, 3, 1 and decodes a ready byte followed by a little-endian 16-bit length.
 */
package app.protocol;

public class ShortValueCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		return new byte[] { 10, 3, 1 };
	}

	@Override
	public Object decode(byte[] packet) {
		var src = (byte[]) super.decode(packet);
		var dst = new ShortValuePayload();
		dst.ready = src[0];
		// Masking keeps the low byte unsigned; 34 12 gives 0x1234, while a high byte from 0x80
		// upward gives a negative length.
		var low = src[1] & 0xFF;
		var high = src[2] << 8;
		dst.length = high | low;
		return dst;
	}

	@Override
	public int sizeOf(Object payload) {
		return 7;
	}

	public static class ShortValuePayload {
		public byte ready;
		public int length;
	}
}
