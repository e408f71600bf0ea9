/*
 * Builds a 17-byte request: header 11, 3, then the first 15 bytes of the payload's data, which
 * must hold at least 15 bytes or arraycopy throws.
 */
package app.protocol;

public class ByteArrayCodec2 extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var source = (ByteArrayPayload) payload;
		var bytes = new byte[17];
		bytes[0] = 11;
		bytes[1] = 3;
		System.arraycopy(source.data, 0, bytes, 2, 15);
		return bytes;
	}

	public static class ByteArrayPayload {
		public byte[] data;
	}
}
