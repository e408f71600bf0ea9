package app.core;

/**
 * A connected meter of the F231 family.
 */
public class ReaderF231 extends BluetoothReader {
}
