/*
 * Sends the request 2, 4 and decodes an 8-byte reply: a little-endian 32-bit baud rate, then
 * parity, stop bits, response and device address bytes.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LongHeaderCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		return new byte[] { 2, 4 };
	}

	@Override
	public Object decode(byte[] packet) {
		var src = (byte[]) super.decode(packet);
		var dst = new LongHeaderPayload();
		var buffer = ByteBuffer.wrap(src, 0, 4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// getInt reads bytes 0 to 3 as a signed int that is widened into the long, so 01 00 00 80
		// gives a negative value.
		dst.baudRate = buffer.getInt();
		// The remaining fields come from src at fixed indices 4 to 7, so the reply needs at least
		// 8 bytes.
		dst.parity = src[4];
		dst.stopBits = src[5];
		dst.response = src[6];
		dst.deviceAddress = src[7];
		return dst;
	}

	@Override
	public int sizeOf(Object payload) {
		return 12;
	}

	/**
	 * Field order here differs from wire order; decode reads baudRate first.
	 */
	public static class LongHeaderPayload {
		public byte parity;
		public byte stopBits;
		public byte response;
		public byte deviceAddress;
		public long baudRate;
	}
}
