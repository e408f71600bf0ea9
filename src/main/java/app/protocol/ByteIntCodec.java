/*
 * Encodes a 7-byte request: header 11, 9, a flag byte, then the start time as a little-endian
 * 32-bit int in bytes 3 to 6.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteIntCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var source = (ByteIntPayload) payload;
		var bytes = new byte[7];
		bytes[0] = 11;
		bytes[1] = 9;
		bytes[2] = source.flag;

		// A 4-byte buffer holds exactly one int, so its whole backing array is the encoded value.
		var buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// A start time of 300 is written as 2C 01 00 00.
		buffer.putInt(source.startTime);
		System.arraycopy(buffer.array(), 0, bytes, 3, 4);
		return bytes;
	}

	public static class ByteIntPayload {
		public byte flag;
		public int startTime;
	}
}
