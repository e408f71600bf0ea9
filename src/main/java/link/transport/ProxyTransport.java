/*
 * Tunnels transport traffic through another CardReader. Each write and read becomes a codec
 * exchange on the delegate, and the lifecycle calls go straight to the delegate's own link.
 */
package link.transport;

import app.core.BluetoothReader;
import app.core.CardReader;
import app.error.ProtocolException;
import app.protocol.ByteArrayWrapCodec;
import app.protocol.PrefixedBytesCodec;
import app.protocol.ShortValueCodec;

public class ProxyTransport implements Transport {
    public CardReader delegate;

    @Override
    public void connect() throws ProtocolException {
        delegate.link.connect();
    }

    @Override
    public void reset() {
        delegate.link.reset();
    }

    @Override
    public void flush() {
        delegate.link.flush();
    }

    @Override
    public void disconnect() throws ProtocolException {
        delegate.link.disconnect();
    }

    @Override
    public void write(byte[] bytes) throws ProtocolException {
        // The outgoing bytes travel as the data of a prefixed-bytes payload in a single exchange.
        PrefixedBytesCodec.PrefixedBytesPayload prefixedBytesPayload = new PrefixedBytesCodec.PrefixedBytesPayload();
        prefixedBytesPayload.data = bytes;
        this.delegate.exchange(new PrefixedBytesCodec(), prefixedBytesPayload);
    }

    @Override
    public byte[] read(int len, byte[] request) throws ProtocolException {
        long start = System.currentTimeMillis();
        long end;
        // Each poll sends a heartbeat and then asks for the ready state. The heartbeat needs the
        // delegate to be a BluetoothReader, or the cast throws ClassCastException.
        do {
            ((BluetoothReader) this.delegate).sendHeartbeat();
            end = System.currentTimeMillis();
            ShortValueCodec.ShortValuePayload shortValuePayload = this.delegate.exchange(new ShortValueCodec(), null);
            // A positive ready byte means data is waiting. Its length is passed on, and the returned
            // array may differ in length from len.
            if (shortValuePayload.ready > 0) {
                ByteArrayWrapCodec.WrapSizePayload wrapSizePayload = new ByteArrayWrapCodec.WrapSizePayload();
                wrapSizePayload.length = shortValuePayload.length;
                ByteArrayWrapCodec.WrapBytesPayload wrapBytesPayload = this.delegate.exchange(new ByteArrayWrapCodec(), wrapSizePayload);
                return wrapBytesPayload.bytes;
            }
        } while (((end - start) < 1000));

        // If nothing is ready within a second, a zero-filled array of len bytes is returned
        // instead of an exception.
        return new byte[len];
    }

    /**
     * Every method dereferences this reader, so it must not be null.
     */
    public ProxyTransport(CardReader reader) {
        delegate = reader;
    }
}
