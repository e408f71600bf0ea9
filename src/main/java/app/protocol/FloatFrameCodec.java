/*
 * Encodes a 6-byte request: header 9, 13, then the pressure as a little-endian float in bytes 2 to
 * 5.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FloatFrameCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var pressure = (FloatFramePayload) payload;
		var bytes = new byte[6];
		bytes[0] = 9;
		bytes[1] = 13;

		var buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// A pressure of -1.0 is written 00 00 80 BF.
		buffer.putFloat(pressure.pressure);
		System.arraycopy(buffer.array(), 0, bytes, 2, 4);
		return bytes;
	}

	public static class FloatFramePayload {
		public float pressure;
	}
}
