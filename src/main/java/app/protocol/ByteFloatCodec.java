/*
 * Sends the two-byte request 3, 14 and decodes the reply as a gas index byte followed by a
 * little-endian float molar mass.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteFloatCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		return new byte[] { 3, 14 };
	}

	@Override
	public Object decode(byte[] packet) {
		var dst = new ByteFloatPayload();
		// The wrap sets position 0 and limit 1, so get() reads only the first byte.
		dst.gasIndex = ByteBuffer.wrap((byte[]) super.decode(packet), 0, 1).get();
		// The buffer's position starts at 1, so getFloat reads bytes 1 to 4; 00 00 80 3F gives
		// 1.0.
		var buffer = ByteBuffer.wrap((byte[]) super.decode(packet), 1, 4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		dst.molarMass = buffer.getFloat();
		return dst;
	}

	@Override
	public int sizeOf(Object payload) {
		return 9;
	}

	public static class ByteFloatPayload {
		public byte gasIndex;
		public float molarMass;
	}
}
