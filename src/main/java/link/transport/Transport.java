/*
 * Common contract for the byte links: connect, reset, flush, disconnect, write raw bytes, and read
 * an expected number of bytes.
 */
package link.transport;

import app.error.ProtocolException;

public interface Transport {
    void connect() throws ProtocolException;

    void reset();

    void flush();

    void disconnect() throws ProtocolException;

    void write(byte[] bytes) throws ProtocolException;

    byte[] read(int len, byte[] request) throws ProtocolException;
}
