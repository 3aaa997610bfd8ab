/*
 * Block ciphers and encodings for lock frames. The four public cipher methods first cut or
 * zero-fill their input to len through pad or aligned. They then run AES through the platform
 * Cipher, or SM4 through the key expansion and round function written below. SM4 encryption and
 * decryption share sm4 and differ only in the order in which sm4RoundKeys stores the round keys.
 */
package com.obtetec.libprotocol.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers of the lock protocol and the log file: AES-128 and SM4 (GB/T 32907), both in ECB mode
 * without IV. Encryption zero-fills the first len bytes up to a multiple of 16; the frame header
 * carries the plain length, so no padding block is added when len is already aligned.
 * Decryption needs block-aligned input and keeps the padding.
 */
public class CryptoUtils {

    /**
     * Fixed AES key of frame mode 1 (the blue-key commands), shared with the locks. The real value
     * is not in this repository: this is a placeholder, so a real lock rejects mode-1 frames.
     */
    public static final byte[] c = "PLACEHOLDER_KEY1".getBytes(StandardCharsets.US_ASCII);

    /**
     * SM4 S-box, looked up one byte at a time by tau; its 256 entries cover every byte value.
     */
    private static final int[] SBOX = {
            0xd6, 0x90, 0xe9, 0xfe, 0xcc, 0xe1, 0x3d, 0xb7, 0x16, 0xb6, 0x14, 0xc2, 0x28, 0xfb, 0x2c, 0x05,
            0x2b, 0x67, 0x9a, 0x76, 0x2a, 0xbe, 0x04, 0xc3, 0xaa, 0x44, 0x13, 0x26, 0x49, 0x86, 0x06, 0x99,
            0x9c, 0x42, 0x50, 0xf4, 0x91, 0xef, 0x98, 0x7a, 0x33, 0x54, 0x0b, 0x43, 0xed, 0xcf, 0xac, 0x62,
            0xe4, 0xb3, 0x1c, 0xa9, 0xc9, 0x08, 0xe8, 0x95, 0x80, 0xdf, 0x94, 0xfa, 0x75, 0x8f, 0x3f, 0xa6,
            0x47, 0x07, 0xa7, 0xfc, 0xf3, 0x73, 0x17, 0xba, 0x83, 0x59, 0x3c, 0x19, 0xe6, 0x85, 0x4f, 0xa8,
            0x68, 0x6b, 0x81, 0xb2, 0x71, 0x64, 0xda, 0x8b, 0xf8, 0xeb, 0x0f, 0x4b, 0x70, 0x56, 0x9d, 0x35,
            0x1e, 0x24, 0x0e, 0x5e, 0x63, 0x58, 0xd1, 0xa2, 0x25, 0x22, 0x7c, 0x3b, 0x01, 0x21, 0x78, 0x87,
            0xd4, 0x00, 0x46, 0x57, 0x9f, 0xd3, 0x27, 0x52, 0x4c, 0x36, 0x02, 0xe7, 0xa0, 0xc4, 0xc8, 0x9e,
            0xea, 0xbf, 0x8a, 0xd2, 0x40, 0xc7, 0x38, 0xb5, 0xa3, 0xf7, 0xf2, 0xce, 0xf9, 0x61, 0x15, 0xa1,
            0xe0, 0xae, 0x5d, 0xa4, 0x9b, 0x34, 0x1a, 0x55, 0xad, 0x93, 0x32, 0x30, 0xf5, 0x8c, 0xb1, 0xe3,
            0x1d, 0xf6, 0xe2, 0x2e, 0x82, 0x66, 0xca, 0x60, 0xc0, 0x29, 0x23, 0xab, 0x0d, 0x53, 0x4e, 0x6f,
            0xd5, 0xdb, 0x37, 0x45, 0xde, 0xfd, 0x8e, 0x2f, 0x03, 0xff, 0x6a, 0x72, 0x6d, 0x6c, 0x5b, 0x51,
            0x8d, 0x1b, 0xaf, 0x92, 0xbb, 0xdd, 0xbc, 0x7f, 0x11, 0xd9, 0x5c, 0x41, 0x1f, 0x10, 0x5a, 0xd8,
            0x0a, 0xc1, 0x31, 0x88, 0xa5, 0xcd, 0x7b, 0xbd, 0x2d, 0x74, 0xd0, 0x12, 0xb8, 0xe5, 0xb4, 0xb0,
            0x89, 0x69, 0x97, 0x4a, 0x0c, 0x96, 0x77, 0x7e, 0x65, 0xb9, 0xf1, 0x09, 0xc5, 0x6e, 0xc6, 0x84,
            0x18, 0xf0, 0x7d, 0xec, 0x3a, 0xdc, 0x4d, 0x20, 0x79, 0xee, 0x5f, 0x3e, 0xd7, 0xcb, 0x39, 0x48
    };

    /**
     * XORed into the four key words before key expansion.
     */
    private static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

    public static byte[] aesEnc(byte[] data, int len, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, pad(data, len), key);
    }

    public static byte[] aesDec(byte[] data, int len, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, aligned(data, len), key);
    }

    public static byte[] sm4Enc(byte[] data, int len, byte[] key) {
        return sm4(pad(data, len), sm4RoundKeys(key, false));
    }

    public static byte[] sm4Dec(byte[] data, int len, byte[] key) {
        return sm4(aligned(data, len), sm4RoundKeys(key, true));
    }

    /**
     * Second half of the log-file key. With the "KEY_PART" prefix it makes 16 ASCII bytes, an
     * AES-128 key.
     */
    public static String logCipher() {
        return "Lg7Qx2Rw";
    }

    /**
     * Null gives null. Two hex digits per byte, either case; an odd trailing digit is ignored.
     */
    public static byte[] hexStr2Byte(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Two characters per byte, parsed base 16: "0aFf" gives 0x0a, 0xff, and "abc" gives
            // the single byte 0xab. A non-hex character throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Upper-case hex with no separators; null gives null.
     */
    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The mask undoes sign extension: (byte) 0xA5 is -91, -91 >> 4 is -6, and -6 & 0x0f is
            // 10, so the digit is A.
            builder.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0f, 16)));
            builder.append(Character.toUpperCase(Character.forDigit(b & 0x0f, 16)));
        }
        return builder.toString();
    }

    /**
     * The 16-byte MD5 digest; null is digested as empty input.
     */
    public static byte[] md5(byte[] data) {
        try {
            // Every Java platform must provide MD5, so the catch only wraps a checked exception.
            return MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] pad(byte[] data, int len) {
        // Cuts or zero-extends to len, then zero-extends to the next multiple of 16: len 20 gives
        // 32 bytes, len 32 stays 32, and len 0 gives an empty array.
        return Arrays.copyOf(Arrays.copyOf(data, len), (len + 15) / 16 * 16);
    }

    private static byte[] aligned(byte[] data, int len) {
        // A cipher text of length 20 is refused here, since ECB without padding handles only whole
        // 16-byte blocks.
        if (len % 16 != 0) {
            throw new IllegalArgumentException("cipher text length " + len + " is not a multiple of 16");
        }
        return Arrays.copyOf(data, len);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            // NoPadding works because pad and aligned already make the length a multiple of 16; a
            // 16-byte key gives AES-128.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int rotl(int x, int n) {
        return (x << n) | (x >>> (32 - n));
    }

    private static int tau(int a) {
        return SBOX[a >>> 24] << 24 | SBOX[(a >>> 16) & 0xff] << 16 | SBOX[(a >>> 8) & 0xff] << 8 | SBOX[a & 0xff];
    }

    /**
     * Key expansion; decryption uses the round keys in reverse order.
     */
    private static int[] sm4RoundKeys(byte[] key, boolean decrypt) {
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("SM4 key must be 16 bytes");
        }
        ByteBuffer buffer = ByteBuffer.wrap(key);
        int[] k = new int[4];
        for (int i = 0; i < 4; i++) {
            k[i] = buffer.getInt() ^ FK[i];
        }
        int[] rk = new int[32];
        for (int i = 0; i < 32; i++) {
            int ck = 0;
            for (int j = 0; j < 4; j++) {
                // Builds the constant CK_i from the bytes (4i+j)*7 mod 256: i = 0 gives
                // 0x00070e15, i = 1 gives 0x1c232a31, and for i = 9 the product 37*7 = 259 wraps
                // to 0x03.
                ck = ck << 8 | ((4 * i + j) * 7 & 0xff);
            }
            int t = tau(k[(i + 1) % 4] ^ k[(i + 2) % 4] ^ k[(i + 3) % 4] ^ ck);
            // k works as a ring of four words: each new word replaces the oldest, k[i % 4],
            // instead of growing a 36-word array. The key schedule rotates by 13 and 23.
            k[i % 4] ^= t ^ rotl(t, 13) ^ rotl(t, 23);
            // Decryption stores the same keys back to front, so its round 0 uses the last key.
            rk[decrypt ? 31 - i : i] = k[i % 4];
        }
        return rk;
    }

    private static byte[] sm4(byte[] data, int[] rk) {
        ByteBuffer in = ByteBuffer.wrap(data);
        ByteBuffer out = ByteBuffer.allocate(data.length);
        int[] x = new int[4];
        // Each pass reads one 16-byte block as four big-endian words. A length that is not a
        // multiple of 16 would end in BufferUnderflowException.
        while (in.hasRemaining()) {
            for (int i = 0; i < 4; i++) {
                x[i] = in.getInt();
            }
            for (int i = 0; i < 32; i++) {
                int t = tau(x[(i + 1) % 4] ^ x[(i + 2) % 4] ^ x[(i + 3) % 4] ^ rk[i]);
                // The round's linear step rotates by 2, 10, 18 and 24, and its result replaces the
                // oldest of the four words.
                x[i % 4] ^= t ^ rotl(t, 2) ^ rotl(t, 10) ^ rotl(t, 18) ^ rotl(t, 24);
            }
            // The four words are written in reverse order, which is the final swap of SM4.
            for (int i = 3; i >= 0; i--) {
                out.putInt(x[i]);
            }
        }
        return out.array();
    }
}
