package app.protocol;

public class ByteTagCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var condenser = (ByteTagPayload) payload;
		// Three bytes: header 3, 89 and the condenser state.
		return new byte[] { 3, 89, condenser.state };
	}

	public static class ByteTagPayload {
		public byte state;
	}
}
