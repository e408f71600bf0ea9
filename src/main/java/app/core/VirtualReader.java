/*
 * Wraps an open reader so a second reader's frames travel through it via the ProxyTransport; the
 * copied deviceType keeps family checks unchanged.
 */
package app.core;

import link.transport.ProxyTransport;

/**
 * The logger behind a meter: its frames travel through the meter's proxy commands.
 */
public class VirtualReader extends CardReader {

    public static CardReader adoptLink(CardReader reader) {
        VirtualReader virtualReader = new VirtualReader();
        virtualReader.link = new ProxyTransport(reader);
        virtualReader.deviceType = reader.deviceType;
        return virtualReader;
    }
}
