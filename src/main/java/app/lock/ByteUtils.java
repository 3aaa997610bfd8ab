/*
 * Converts ints, longs and shorts to and from byte arrays in big-endian or little-endian order.
 * Each little-endian encoder reverses the value's byte order and then reuses the big-endian
 * encoder. Decoders read fixed indices: an array shorter than the type's width throws
 * ArrayIndexOutOfBoundsException, and bytes past that width are ignored.
 */
package app.lock;

public class ByteUtils {
    public static int toIntBE(final byte[] bb) {
        // Each byte is masked with 0xFF because Java bytes are signed; without the mask, (byte)
        // 0x80 would widen to 0xFFFFFF80 and flood the higher bytes. Example: {0x01, 0x02, 0x03,
        // 0x04} gives 0x01020304.
        return (((bb[0] & 0xFF) << (8 * 3)) | ((bb[1] & 0xFF) << (8 * 2)) | ((bb[2] & 0xFF) << (8 * 1)) | ((bb[3] & 0xFF) << (8 * 0)));
    }

    public static int toIntLE(final byte[] bb) {
        // The same indices are weighted in reverse, so {0x01, 0x02, 0x03, 0x04} gives 0x04030201.
        return (((bb[3] & 0xFF) << (8 * 3)) | ((bb[2] & 0xFF) << (8 * 2)) | ((bb[1] & 0xFF) << (8 * 1)) | ((bb[0] & 0xFF) << (8 * 0)));
    }

    public static long toLongBE(final byte[] bb) {
        // Each byte is cast to long before shifting, because an int shift by 32 or more wraps
        // modulo 32 and would put the high bytes in the wrong place.
        return (((long) (bb[7] & 0xFF) << (8 * 0)) | ((long) (bb[6] & 0xFF) << (8 * 1)) | ((long) (bb[5] & 0xFF) << (8 * 2)) | ((long) (bb[4] & 0xFF) << (8 * 3)) | ((long) (bb[3] & 0xFF) << (8 * 4)) | ((long) (bb[2] & 0xFF) << (8 * 5)) | ((long) (bb[1] & 0xFF) << (8 * 6)) | ((long) (bb[0] & 0xFF) << (8 * 7)));
    }

    public static long toLongLE(final byte[] bb) {
        return (((long) (bb[0] & 0xFF) << (8 * 0)) | ((long) (bb[1] & 0xFF) << (8 * 1)) | ((long) (bb[2] & 0xFF) << (8 * 2)) | ((long) (bb[3] & 0xFF) << (8 * 3)) | ((long) (bb[4] & 0xFF) << (8 * 4)) | ((long) (bb[5] & 0xFF) << (8 * 5)) | ((long) (bb[6] & 0xFF) << (8 * 6)) | ((long) (bb[7] & 0xFF) << (8 * 7)));
    }

    public static short toShortBE(final byte[] bb) {
        // The narrowing cast keeps the low 16 bits as a signed value, so {0xFF, 0xFE} gives -2.
        return (short) (((bb[0] & 0xFF) << (8 * 1)) | ((bb[1] & 0xFF) << (8 * 0)));
    }

    public static int toShortLE(final byte[] bb) {
        // The short cast limits the value to the short range even though the return type is int,
        // so {0xFE, 0xFF} gives -2, not 65534.
        return (short) (((bb[1] & 0xFF) << (8 * 1)) | ((bb[0] & 0xFF) << (8 * 0)));
    }

    public static byte[] intToBytesLE(final int val) {
        return intToBytesBE(reverseIntBytes(val));
    }

    public static int reverseIntBytes(int val) {
        // The top byte is masked with a long constant, so the sign-extended high bits are cleared
        // before the unsigned shift. The four bytes never overlap, so the additions act like OR.
        // Example: 0x11223344 becomes 0x44332211.
        return (int) (((val & 0xFF000000L) >>> (8 * 3)) + ((val & 0x00FF0000) >>> (8 * 2) << (8 * 1)) + ((val & 0x0000FF00) >>> (8 * 1) << (8 * 2)) + ((val & 0x000000FF) << (8 * 3)));
    }

    public static int swapIntBytes(int val) {
        return reverseIntBytes(val);
    }

    /**
     * The arithmetic shift can bring in sign bits, but the mask and the byte cast keep only the
     * low 8 bits, so negative values encode correctly.
     */
    public static byte[] intToBytesBE(final int val) {
        byte[] bb = new byte[4];
        bb[0] = (byte) ((val >> (8 * 3)) & 0xFF);
        bb[1] = (byte) ((val >> (8 * 2)) & 0xFF);
        bb[2] = (byte) ((val >> (8 * 1)) & 0xFF);
        bb[3] = (byte) ((val >> (8 * 0)) & 0xFF);
        return bb;
    }

    public static byte[] longToBytesBE(final long val) {
        byte[] bb = new byte[8];
        bb[0] = (byte) ((val >> (8 * 7)) & 0xFF);
        bb[1] = (byte) ((val >> (8 * 6)) & 0xFF);
        bb[2] = (byte) ((val >> (8 * 5)) & 0xFF);
        bb[3] = (byte) ((val >> (8 * 4)) & 0xFF);
        bb[4] = (byte) ((val >> (8 * 3)) & 0xFF);
        bb[5] = (byte) ((val >> (8 * 2)) & 0xFF);
        bb[6] = (byte) ((val >> (8 * 1)) & 0xFF);
        bb[7] = (byte) ((val >> (8 * 0)) & 0xFF);
        return bb;
    }

    public static long reverseLongBytes(long val) {
        // Each mask isolates one byte, which is moved to the mirrored position. Example:
        // 0x0102030405060708L becomes 0x0807060504030201L.
        return (((val & 0xFF00000000000000L) >>> (8 * 7)) + ((val & 0x00FF000000000000L) >>> (8 * 6) << (8 * 1)) + ((val & 0x0000FF0000000000L) >>> (8 * 5) << (8 * 2)) +
                ((val & 0x000000FF00000000L) >>> (8 * 4) << (8 * 3)) + ((val & 0x00000000FF000000L) >>> (8 * 3) << (8 * 4)) + ((val & 0x0000000000FF0000L) >>> (8 * 2) << (8 * 5)) +
                ((val & 0x000000000000FF00L) >>> (8 * 1) << (8 * 6)) + ((val & 0x00000000000000FFL) << (8 * 7)));
    }

    public static byte[] longToBytesLE(final long val) {
        return longToBytesBE(reverseLongBytes(val));
    }

    public static long swapLongBytes(long val) {
        return reverseLongBytes(val);
    }

    public static byte[] shortToBytesBE(final short val) {
        byte[] bb = new byte[2];
        bb[0] = (byte) ((val >> (8 * 1)) & 0xFF);
        bb[1] = (byte) ((val >> (8 * 0)) & 0xFF);
        return bb;
    }

    public static short reverseShortBytes(short val) {
        // The short is sign-extended to int first, so the 0xFF00 mask is needed to isolate bits 8
        // to 15. Example: 0x1234 becomes 0x3412, and (short) 0xFF00 becomes 0x00FF.
        return (short) (((val & 0xFF00) >>> (8 * 1)) + ((val & 0x00FF) << (8 * 1)));
    }

    public static byte[] shortToBytesLE(final short val) {
        return shortToBytesBE(reverseShortBytes(val));
    }

    public static short swapShortBytes(short val) {
        return reverseShortBytes(val);
    }
}
