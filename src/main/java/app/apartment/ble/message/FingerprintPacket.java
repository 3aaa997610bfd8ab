/*
 * Serializes the reset request. Setters fill the zero-padded lockId and userId, the token and the
 * auth block, and toBytes writes cmdId, lockId, userId, token, authLen and authCode in that order.
 * The buffer is 67 plus the unsigned authLen, so authLen 16 gives 83 bytes. setAuthLen must come
 * before setAuthCode, and both before toBytes.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3004 (reset lock): lockId, userId, token, then the auth block whose length
 * is authLen.
 */
public class FingerprintPacket extends BasePacket {
    public byte[] lockId;
    public byte[] userId;
    public int token;
    public byte authLen;
    public byte[] authCode;

    public FingerprintPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 67 = 2 cmdId + 40 lockId + 20 userId + 4 token + 1 authLen. setLockId and setUserId must
        // run first.
        ByteBuffer buffer = ByteBuffer.allocate(67 + (authLen & 0xff));
        buffer.putShort(cmdId);
        buffer.put(lockId);
        buffer.put(userId);
        // token is written big-endian at offset 62, right after the 40-byte lockId and the 20-byte
        // userId.
        buffer.putInt(token);
        buffer.put(authLen);
        // A caller-supplied authCode must match authLen. A longer one throws
        // BufferOverflowException, and a shorter one leaves zeros at the end.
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
