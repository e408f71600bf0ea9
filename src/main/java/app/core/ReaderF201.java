package app.core;

/**
 * A connected meter of the F201 family.
 */
public class ReaderF201 extends BluetoothReader {
}
