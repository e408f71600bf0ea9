/*
 * Sends the fixed request 10, 2, 1 and decodes the reply by copying the base-decoded bytes into a
 * WrapBytesPayload.
 */
package app.protocol;

public class ByteArrayWrapCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		return new byte[] { 10, 2, 1 };
	}

	@Override
	public Object decode(byte[] packet) {
		var src = (byte[]) super.decode(packet);
		var dst = new WrapBytesPayload();

		// Copying into a fresh array means the returned payload never holds the same array object
		// the base decode returned.
		var out = new byte[src.length];
		System.arraycopy(src, 0, out, 0, src.length);
		dst.bytes = out;

		return dst;
	}

	@Override
	public int sizeOf(Object payload) {
		// Expects a WrapSizePayload, not WrapBytesPayload; a length of 12 gives 16.
		return 4 + ((WrapSizePayload) payload).length;
	}

	public static class WrapSizePayload {
		public int length;
	}

	public static class WrapBytesPayload {
		public byte[] bytes;
	}
}
