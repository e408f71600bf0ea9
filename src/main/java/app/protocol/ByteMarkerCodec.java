package app.protocol;

public class ByteMarkerCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var pulse = (ByteMarkerPayload) payload;
		// Three bytes: header 3, 94 and the marker.
		return new byte[] { 3, 94, pulse.marker };
	}

	public static class ByteMarkerPayload {
		public byte marker;
	}
}
