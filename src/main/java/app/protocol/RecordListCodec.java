package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class RecordListCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var data = (RecordListHeader) payload;
		// Four bytes: header 3, 1 then first and second.
		return new byte[] { 3, 1, data.first, data.second };
	}

	@Override
	public Object decode(byte[] packet) {
		var bytes = (byte[]) super.decode(packet);
		var list = new ArrayList<RecordItem>();
		// each record occupies 16 bytes
		var count = bytes.length / 16;
		var position = 0;

		for (var index = 0; index < count; index++) {
			var item = new RecordItem();

			// Record layout: 8 payload bytes, 4-byte stamp, flag, 2-byte count, marker, totalling
			// 16.
			var payload = new byte[8];
			System.arraycopy(bytes, position, payload, 0, 8);
			position += 8;
			item.payload = payload;

			// Signed little-endian int, widened to long.
			var stampBuffer = ByteBuffer.wrap(bytes, position, 4);
			stampBuffer.order(ByteOrder.LITTLE_ENDIAN);
			item.stamp = stampBuffer.getInt();
			position += 4;

			item.flag = bytes[position];
			position++;

			var countBuffer = ByteBuffer.wrap(bytes, position, 2);
			countBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// Signed short, so FF FF gives -1 even though count is an int.
			item.count = countBuffer.getShort();
			position += 2;

			item.marker = bytes[position];
			position++;

			list.add(item);
		}

		return list;
	}

	@Override
	public int sizeOf(Object payload) {
		var header = (RecordListHeader) payload;
		// Four plus 16 per record; second 3 gives 52. second is a signed byte, so values from 0x80
		// give a negative size.
		return 4 + (header.second * 16);
	}

	public static class RecordListHeader {
		public byte first;
		public byte second;
	}

	/**
	 * Inner class; each instance needs an enclosing RecordListCodec.
	 */
	public class RecordItem {
		public byte[] payload;
		public long stamp;
		public byte flag;
		public int count;
		public byte marker;
	}
}
