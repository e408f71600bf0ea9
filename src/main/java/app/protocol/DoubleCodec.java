/*
 * Encodes a 10-byte request: header 3, 92, then the measurement value as an 8-byte little-endian
 * double.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DoubleCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var measurement = (DoublePayload) payload;
		var bytes = new byte[10];
		bytes[0] = 3;
		bytes[1] = 92;

		var buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// A value of 1.0 is written 00 00 00 00 00 00 F0 3F.
		buffer.putDouble(measurement.value);
		System.arraycopy(buffer.array(), 0, bytes, 2, 8);
		return bytes;
	}

	public static class DoublePayload {
		public double value;
	}
}
