package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LongHeaderCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		// Fixed two-byte request; the payload is ignored.
		return new byte[] { 2, 4 };
	}

	@Override
	public Object decode(byte[] packet) {
		var src = (byte[]) super.decode(packet);
		var dst = new LongHeaderPayload();
		var buffer = ByteBuffer.wrap(src, 0, 4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The signed int is widened to long, so FF FF FF FF gives -1, not 4294967295.
		dst.stamp = buffer.getInt();
		dst.first = src[4];
		dst.second = src[5];
		dst.third = src[6];
		dst.fourth = src[7];
		return dst;
	}

	@Override
	public int sizeOf(Object payload) {
		return 12;
	}

	/**
	 * Field order here differs from wire order; decode reads stamp first.
	 */
	public static class LongHeaderPayload {
		public byte first;
		public byte second;
		public byte third;
		public byte fourth;
		public long stamp;
	}
}
