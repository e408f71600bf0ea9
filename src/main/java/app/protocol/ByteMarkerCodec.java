package app.protocol;

public class ByteMarkerCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var constTemp = (ByteMarkerPayload) payload;
		// Three bytes: header 3, 94 and the on/off byte.
		return new byte[] { 3, 94, constTemp.enabled };
	}

	public static class ByteMarkerPayload {
		public byte enabled;
	}
}
