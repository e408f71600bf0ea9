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
		buffer.putLong(source.stamp);
		// Only four of the eight buffer bytes are copied, the low 32 bits of stamp; 0x100000002 is
		// written 02 00 00 00.
		System.arraycopy(buffer.array(), 0, bytes, 2, 4);
		bytes[6] = source.first;
		bytes[7] = source.second;
		bytes[8] = source.third;
		bytes[9] = source.fourth;
		return bytes;
	}

	public static class LongBytesPayload {
		public long stamp;
		public byte first;
		public byte second;
		public byte third;
		public byte fourth;
	}
}
