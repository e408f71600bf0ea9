/*
 * Runs every meter command as one request/reply exchange. A codec turns the payload into request
 * bytes, the link sends them and reads back as many bytes as the codec asks for, and the codec
 * decodes that reply. The helper methods only fill the matching payload and pick the codec, so
 * each command's wire format lives in its codec.
 */
package app.core;

import java.util.Arrays;

import app.error.ProtocolException;
import app.protocol.ByteArrayCodec;
import app.protocol.ByteArrayCodec2;
import app.protocol.ByteIntCodec;
import app.protocol.ByteIntTagCodec;
import app.protocol.Codec;
import app.protocol.CodeTableCodec;
import app.protocol.DoubleCodec;
import app.protocol.LongBytesCodec;
import link.transport.Transport;

/**
 * A meter reached over a link. Each exchange writes the codec's request and reads the reply of
 * the size the codec expects; exchanges on one link never interleave.
 */
public class CardReader extends AbstractComm {
    public Transport link;
    public int deviceType;
    public int gasIndex;

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Codec, R> R exchange(C codec, Object payload) throws ProtocolException {
        byte[] request = codec.encode(payload);
        // Encoding happens outside the lock. Holding the link's monitor from write to read keeps
        // another thread's request from landing between this request and its reply.
        synchronized (link) {
            link.write(request);
            // The unchecked cast binds the decoded object to whatever R the caller expects, so a
            // mismatch surfaces as ClassCastException at the call site.
            return (R) codec.decode(link.read(codec.sizeOf(payload), request));
        }
    }

    public String getSerialNumber() throws ProtocolException {
        return String.valueOf((Long) exchange(new CodeTableCodec(4), null));
    }

    /**
     * The logger's description text, without the zero padding.
     */
    public String readDescription() throws ProtocolException {
        ByteArrayCodec.Payload payload = exchange(new ByteArrayCodec(), null);
        // trim drops the zero padding because zero is below the space character; the bytes are
        // decoded in the platform charset.
        return new String(payload.data).trim();
    }

    public void writeDescription(String text) throws ProtocolException {
        ByteArrayCodec2.ByteArrayPayload payload = new ByteArrayCodec2.ByteArrayPayload();
        // the field is 15 bytes: longer text is cut, shorter is padded with zeros
        payload.data = Arrays.copyOf(text.getBytes(), 15);
        exchange(new ByteArrayCodec2(), payload);
    }

    public void writeStartTime(byte flag, int startTime) throws ProtocolException {
        ByteIntCodec.ByteIntPayload payload = new ByteIntCodec.ByteIntPayload();
        payload.flag = flag;
        payload.startTime = startTime;
        exchange(new ByteIntCodec(), payload);
    }

    public void writeStopTime(byte startStopState, int stopTime) throws ProtocolException {
        ByteIntTagCodec.ByteIntTagPayload payload = new ByteIntTagCodec.ByteIntTagPayload();
        payload.startStopState = startStopState;
        payload.stopTime = stopTime;
        exchange(new ByteIntTagCodec(), payload);
    }

    /**
     * Sets the actual consumption total.
     */
    public void setActualConsumption(float value) throws ProtocolException {
        DoubleCodec.DoublePayload payload = new DoubleCodec.DoublePayload();
        payload.value = value;
        exchange(new DoubleCodec(), payload);
    }

    public void sendConfig(LongBytesCodec.LongBytesPayload config) throws ProtocolException {
        exchange(new LongBytesCodec(), config);
    }
}
