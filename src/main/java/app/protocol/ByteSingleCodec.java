package app.protocol;

public class ByteSingleCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var data = (ByteSinglePayload) payload;
		// Three bytes: header 11, 1 and the code byte.
		return new byte[] { 11, 1, data.code };
	}

	public static class ByteSinglePayload {
		public byte code;
	}
}
