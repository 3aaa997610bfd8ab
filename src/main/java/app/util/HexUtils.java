/*
 * Turns byte arrays into text, either as a zero-terminated string or as spaced two-digit lowercase
 * hex for display.
 */
package app.util;

/**
 * Hex 16进制字节
 */
public class HexUtils {

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) return null;

        int len = 0;
        for (; len < bytes.length; len++) {
            if (bytes[len] == 0x00) {
                break;
            }
        }
        // 没有结束符时返回空字符串
        if (len == bytes.length) {
            len = 0;
        }

        // Decodes with the platform default charset.
        return new String(bytes, 0, len);
    }

    public static String bytesToHex(byte[] bytes) {
        // A space precedes each byte, so {0x0A, 0xFF} gives " 0a ff" with a leading space, and an
        // empty array gives "". A null array throws NullPointerException.
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            String s = Integer.toHexString(b & 0xFF);
            if (s.length() == 1) s = "0" + s;
            builder.append(" ").append(s);
        }
        return builder.toString();
    }
}
