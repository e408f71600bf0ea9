/*
 * Encodes a 6-byte request: header 3, 73, then the limit value as a 4-byte little-endian float.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FloatCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var limit = (FloatPayload) payload;
		var bytes = new byte[6];
		bytes[0] = 3;
		bytes[1] = 73;

		var buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// A value of 2.0 is written 00 00 00 40.
		buffer.putFloat(limit.value);
		System.arraycopy(buffer.array(), 0, bytes, 2, 4);
		return bytes;
	}

	public static class FloatPayload {
		public float value;
	}
}
