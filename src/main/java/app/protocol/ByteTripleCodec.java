package app.protocol;

public class ByteTripleCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var data = (ByteTriplePayload) payload;
		// Three bytes: header 11, 5 and the sample rate byte.
		return new byte[] { 11, 5, data.sampleRate };
	}

	public static class ByteTriplePayload {
		public byte sampleRate;
	}
}
