package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LongBytesCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var source = (LongBytesPayload) payload;
		var bytes = new byte[10];
		bytes[0] = 2;
		bytes[1] = 5;

		var buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(source.baudRate);
		// Only four of the eight buffer bytes are copied, the low 32 bits of baudRate; 0x100000002 is
		// written 02 00 00 00.
		System.arraycopy(buffer.array(), 0, bytes, 2, 4);
		bytes[6] = source.parity;
		bytes[7] = source.stopBits;
		bytes[8] = source.response;
		bytes[9] = source.deviceAddress;
		return bytes;
	}

	public static class LongBytesPayload {
		public long baudRate;
		public byte parity;
		public byte stopBits;
		public byte response;
		public byte deviceAddress;
	}
}
