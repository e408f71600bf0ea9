/*
 * Sends the request 11, 12 and decodes the reply into a start/stop state byte followed by a
 * little-endian int stop time.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TimedIntCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		return new byte[] { 11, 12 };
	}

	@Override
	public Object decode(byte[] packet) {
		var src = (byte[]) super.decode(packet);
		var dst = new TimedIntPayload();
		dst.startStopState = src[0];
		// The buffer starts at src[1], so getInt reads bytes 1 to 4; 2C 01 00 00 gives 300.
		var buffer = ByteBuffer.wrap(src, 1, 4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		dst.stopTime = buffer.getInt();
		return dst;
	}

	@Override
	public int sizeOf(Object payload) {
		return 9;
	}

	/**
	 * As a non-static inner class, each instance needs an enclosing TimedIntCodec, which decode
	 * supplies through its own instance.
	 */
	public class TimedIntPayload {
		public byte startStopState;
		public int stopTime;
	}
}
