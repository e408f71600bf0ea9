package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class RecordListCodec extends BaseCodec {
	@Override
	public byte[] encode(Object payload) {
		var data = (RecordListHeader) payload;
		// Four bytes: header 3, 1 then the first channel and the channel count.
		return new byte[] { 3, 1, data.firstChannel, data.channelCount };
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

			// Record layout: 8 value bytes, 4-byte status, flag, 2-byte unit code, marker, totalling
			// 16.
			var value = new byte[8];
			System.arraycopy(bytes, position, value, 0, 8);
			position += 8;
			item.value = value;

			// Signed little-endian int, widened to long.
			var statusBuffer = ByteBuffer.wrap(bytes, position, 4);
			statusBuffer.order(ByteOrder.LITTLE_ENDIAN);
			item.status = statusBuffer.getInt();
			position += 4;

			item.flag = bytes[position];
			position++;

			var unitCodeBuffer = ByteBuffer.wrap(bytes, position, 2);
			unitCodeBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// Signed short, so FF FF gives -1 even though unitCode is an int.
			item.unitCode = unitCodeBuffer.getShort();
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
		// Four plus 16 per record; a channelCount of 3 gives 52. channelCount is a signed byte, so values from 0x80
		// give a negative size.
		return 4 + (header.channelCount * 16);
	}

	public static class RecordListHeader {
		public byte firstChannel;
		public byte channelCount;
	}

	/**
	 * Inner class; each instance needs an enclosing RecordListCodec.
	 */
	public class RecordItem {
		public byte[] value;
		public long status;
		public byte flag;
		public int unitCode;
		public byte marker;
	}
}
