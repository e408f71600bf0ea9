/*
 * Encodes a 7-byte request: header 11, 11, the start/stop state byte, then the stop time as a
 * little-endian int in bytes 3 to 6.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteIntTagCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var source = (ByteIntTagPayload) payload;
		var bytes = new byte[7];
		bytes[0] = 11;
		bytes[1] = 11;
		bytes[2] = source.startStopState;

		var buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// A stop time of -1 is written FF FF FF FF.
		buffer.putInt(source.stopTime);
		System.arraycopy(buffer.array(), 0, bytes, 3, 4);
		return bytes;
	}

	public static class ByteIntTagPayload {
		public byte startStopState;
		public int stopTime;
	}
}
