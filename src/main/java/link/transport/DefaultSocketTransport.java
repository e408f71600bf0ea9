/*
 * Inherits all of SocketTransport's Bluetooth socket behaviour unchanged and adds nothing.
 */
package link.transport;

public class DefaultSocketTransport extends SocketTransport {

}
