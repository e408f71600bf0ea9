/*
 * Formats byte arrays as readable hex text.
 */
package app.util;

public final class HexUtil {

    /**
     * Space-separated upper-case hex bytes, e.g. {3, 0x4A} gives "03 4A"; null gives "".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // b & 0xFF widens a negative byte to the range 0..255 first, so -1 prints as FF rather
            // than FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
