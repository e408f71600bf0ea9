/*
 * Encodes a 5-byte request: header 11, 7, the channel mask as a little-endian short in bytes 2 and
 * 3, and a final byte.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShortFrameCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var channelMask = (ShortFramePayload) payload;
		// Byte 4 is never written, so it stays 0.
		var bytes = new byte[5];
		bytes[0] = 11;
		bytes[1] = 7;

		var buffer = ByteBuffer.allocate(2);
		// Little-endian, so a mask of 258 becomes 02 01.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(channelMask.channelMask);
		System.arraycopy(buffer.array(), 0, bytes, 2, 2);
		return bytes;
	}

	public static class ShortFramePayload {
		public short channelMask;
	}
}
