/*
 * Serializes the upgrade-start request. Setters store the zero-padded ids and the numeric fields,
 * and toBytes writes them big-endian in a fixed order into a buffer of 77 plus the unsigned
 * authLen bytes. The class only copies the values it is given. setLockId, setUserId, and
 * setAuthLen followed by setAuthCode must all run before toBytes.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x300b, firmware upgrade start: lockId, userId, file version, image size,
 * CRC-16 of the image, token, then the auth block.
 */
public class LongFrame extends BasePacket {
    public byte[] lockId;
    public byte[] userId;
    public int fileVersion;
    public int imageSize;
    public int imageCrc;
    public int token;
    public byte authLen;
    public byte[] authCode;

    public LongFrame() {
    }

    @Override
    public byte[] toBytes() {
        // 77 = 2 cmdId + 40 lockId + 20 userId + 4 fileVersion + 4 imageSize + 2 CRC + 4 token
        // + 1 authLen. setLockId and setUserId must run first.
        ByteBuffer buffer = ByteBuffer.allocate(77 + (authLen & 0xff));
        buffer.putShort(cmdId);
        buffer.put(lockId);
        buffer.put(userId);
        // fileVersion goes at offset 62, imageSize at 66, the CRC at 70, token at 72, authLen at
        // 76 and authCode from 77.
        buffer.putInt(fileVersion);
        buffer.putInt(imageSize);
        // imageCrc holds a CRC-16, sent as two bytes like the frame CRC.
        buffer.putShort((short) imageCrc);
        buffer.putInt(token);
        buffer.put(authLen);
        buffer.put(authCode);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes; setUserId uses 20. Longer platform-charset input makes arraycopy
     * throw, and null leaves zeros.
     */
    public void setLockId(String lockId) {
        this.lockId = new byte[40];
        if (lockId != null) {
            byte[] bytes = lockId.getBytes();
            System.arraycopy(bytes, 0, this.lockId, 0, bytes.length);
        }
    }

    public void setUserId(String userId) {
        this.userId = new byte[20];
        if (userId != null) {
            byte[] bytes = userId.getBytes();
            System.arraycopy(bytes, 0, this.userId, 0, bytes.length);
        }
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * The value is kept as an int; the upper bits are dropped only in toBytes.
     */
    public void setImageCrc(int imageCrc) {
        this.imageCrc = imageCrc;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public void setAuthLen(byte authLen) {
        this.authLen = authLen;
    }

    /**
     * With null, a zero-filled array of authLen bytes is made, so setAuthLen must come first.
     */
    public void setAuthCode(byte[] authCode) {
        this.authCode = authCode == null ? new byte[authLen & 0xff] : authCode;
    }
}
