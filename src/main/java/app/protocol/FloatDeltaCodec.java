/*
 * Encodes a 6-byte request: header 9, 11, then the ratio as a little-endian float in bytes 2 to 5.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FloatDeltaCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var offsetRatio = (FloatDeltaPayload) payload;
		var bytes = new byte[6];
		bytes[0] = 9;
		bytes[1] = 11;

		var buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// A ratio of 0.5 is written 00 00 00 3F.
		buffer.putFloat(offsetRatio.ratio);
		System.arraycopy(buffer.array(), 0, bytes, 2, 4);
		return bytes;
	}

	public static class FloatDeltaPayload {
		public float ratio;
	}
}
