/*
 * Computes a 16-bit CRC over the first dataLength bytes with polynomial 0x1021 and start value 0.
 * The bit order of each input byte and of the final register is reversed, giving a result in
 * 0..0xFFFF.
 */
package app.util;

/**
 * CRC16 校验
 */
public class Crc16Utils {

    /**
     * 计算 CRC16 校验
     *
     * @param data          校验的数据
     * @param dataLength    数据长度
     * @return 16位的校验值，要转为两个8位变量
     */
    public static int crc16(byte[] data, int dataLength) {
        int crc16 = 0x0000;
        int b = 0;

        // A dataLength beyond data.length throws ArrayIndexOutOfBoundsException; a dataLength of 0
        // returns 0.
        for (int i = 0; i < dataLength; ++i) {
            b = data[i] & 0xFF;

            // 数据位逆序
            short temp = 0x00;
            // Mirrors the byte, moving bit j to bit 7-j: 0x01 becomes 0x80, and 0x03 becomes 0xC0.
            for (int j = 0; j < 8; ++j) {
                if ((b & (1 << j)) != 0) {
                    temp |= (1 << (7 - j));
                }
            }
            b = temp & 0xFF;

            // The byte enters the high half of the register. Each of the eight shift steps then
            // XORs in 0x1021 when a bit leaves bit 15, and masking keeps the register 16 bits
            // wide.
            crc16 ^= (b & 0xFF) << 8;
            crc16 &= 0xFFFF;

            for (int j = 0; j < 8; ++j) {
                if ((crc16 & 0x8000) != 0) {
                    crc16 = ((crc16 << 1) ^ 0x1021) & 0xFFFF;
                } else {
                    crc16 = (crc16 << 1) & 0xFFFF;
                }
            }
            crc16 &= 0xFFFF;
        }

        // 进行数据位翻转
        int temp = 0;
        // Mirrors the 16-bit register the same way, bit i to bit 15-i, so 0x0001 is returned as
        // 0x8000.
        for (int i = 0; i < 16; ++i) {
            if ((crc16 & (1 << i)) != 0) {
                temp |= (1 << (15 - i));
                temp &= 0xFFFF;
            }
        }

        return (temp & 0xFFFF);
    }

}
