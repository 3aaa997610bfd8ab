/*
 * Converts between big-endian byte arrays, hex strings and ints, using at most four bytes.
 */
package app.util;

/**
 * 字节操作
 */
public class ByteUtils {
    public static int bytesToInt(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return 0;

        if (bytes.length == 1) {
            // A single byte keeps its sign, so 0xFF gives -1. Longer arrays read their bytes
            // unsigned, so {0x00, 0xFF} gives 255.
            return bytes[0];
        }

        int ret = 0;
        if (bytes.length == 2) {
            ret |= (bytes[0] & 0xFF) << 8;
            ret |= bytes[1] & 0xFF;
        } else if (bytes.length == 3) {
            ret |= (bytes[0] & 0xFF) << 16;
            ret |= (bytes[1] & 0xFF) << 8;
            ret |= bytes[2] & 0xFF;
        } else {
            // With four or more bytes only the first four are read, and a set top bit in the first
            // byte makes the result negative.
            ret |= (bytes[0] & 0xFF) << 24;
            ret |= (bytes[1] & 0xFF) << 16;
            ret |= (bytes[2] & 0xFF) << 8;
            ret |= bytes[3] & 0xFF;
        }

        return ret;
    }

    public static int hexStringToInt(String hex) {
        // Only the last eight hex digits (four bytes) are kept. Digits pair up left to right, so
        // an odd trailing digit is not read. "01FF" gives {0x01, 0xFF} and 511; "FF" alone gives
        // -1 through the single-byte case. A non-hex pair throws NumberFormatException from
        // Integer.decode.
        if (hex.length() > 8) {
            hex = hex.substring(hex.length() - 8);
        }

        char[] chars = hex.toCharArray();
        byte[] bytes = new byte[chars.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            int index = i * 2;
            bytes[i] = Integer.decode("0x" + chars[index] + chars[index + 1]).byteValue();
        }

        return bytesToInt(bytes);
    }

    public static byte[] intToBytes(int value, int len) {
        // Fills from the last byte backwards, so the lowest byte of value goes last: (258, 2)
        // gives {0x01, 0x02}. A shorter len drops the high bytes. Beyond four bytes, the
        // arithmetic shift fills the front with 0x00, or with 0xFF for a negative value.
        byte[] bytes = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xff);
            value = value >> 8;
        }
        return bytes;
    }
}
