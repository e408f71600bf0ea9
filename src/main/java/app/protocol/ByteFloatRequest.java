package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteFloatRequest extends BaseCodec {

    public static class Payload {

        public byte gasIndex;
        public float molarMass;
    }

    @Override
    public byte[] encode(Object payload) {

        Payload instance = (Payload) payload;

        // The header, then the gas index byte, then the molar mass float little-endian at offset 3, giving 2 + 1 +
        // 4 = 7 bytes.
        byte[] buffer = new byte[7];

        int p = 0;

        buffer[p++] = 3;
        buffer[p++] = 0x0f;
        buffer[p++] = instance.gasIndex;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putFloat(instance.molarMass);

        System.arraycopy(b.array(), 0, buffer, p, 4);

        return buffer;
    }

}
