/*
 * Encodes a request of header 10, 1, 1 followed by every byte of the payload's data, giving a
 * length of data length plus 3.
 */
package app.protocol;

public class PrefixedBytesCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var proxied = ((PrefixedBytesPayload) payload).data;
		// An empty data array yields just the three header bytes.
		var bytes = new byte[proxied.length + 3];
		bytes[0] = 10;
		bytes[1] = 1;
		bytes[2] = 1;

		System.arraycopy(proxied, 0, bytes, 3, proxied.length);

		return bytes;
	}

	public static class PrefixedBytesPayload {
		public byte[] data;
	}
}
