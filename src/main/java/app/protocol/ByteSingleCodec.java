package app.protocol;

public class ByteSingleCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var data = (ByteSinglePayload) payload;
		// Three bytes: header 11, 1 and the recording byte (1 = start, 0 = stop).
		return new byte[] { 11, 1, data.recording };
	}

	public static class ByteSinglePayload {
		public byte recording;
	}
}
