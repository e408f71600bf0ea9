package app.protocol;

public class TagByteCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var source = (TagBytePayload) payload;
		// Three bytes: header 3, 115 then the value byte.
		return new byte[] { 3, 115, source.value };
	}

	public static class TagBytePayload {
		public byte value;
	}
}
