package app.protocol;

public class PrefixedBytesCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var voltage = ((PrefixedBytesPayload) payload).data;
		var bytes = new byte[voltage.length + 3];
		bytes[0] = 10;
		bytes[1] = 1;
		bytes[2] = 1;

		System.arraycopy(voltage, 0, bytes, 3, voltage.length);

		return bytes;
	}

	public static class PrefixedBytesPayload {
		public byte[] data;
	}
}
