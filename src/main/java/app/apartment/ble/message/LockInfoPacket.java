package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Request with fixed-width, zero-padded text fields followed by a variable data block. Multi-byte
 * values are written big-endian, which is ByteBuffer's default.
 */
public class LockInfoPacket extends BasePacket {
    public byte[] keyId;
    public byte[] userId;
    public int openTime;
    public int token;
    public byte openMode;
    public byte authLen;
    public byte[] authCode;

    public LockInfoPacket() {
    }

    @Override
    public byte[] toBytes() {
        // Every array field must be set before this, because put(null) throws. Data longer than
        // authLen bytes overflows the buffer and throws.
        ByteBuffer buffer = ByteBuffer.allocate(72 + authLen);
        buffer.putShort(cmdId);
        buffer.put(keyId);
        buffer.put(userId);
        buffer.put(openMode);
        buffer.putInt(openTime);
        buffer.putInt(token);
        buffer.put(authLen);
        buffer.put(authCode);
        return buffer.array();
    }

    public byte[] getAuthCode() {
        return authCode;
    }

    public byte getAuthLen() {
        return authLen;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public byte getOpenMode() {
        return openMode;
    }

    public int getOpenTime() {
        return openTime;
    }

    public int getToken() {
        return token;
    }

    public byte[] getUserId() {
        return userId;
    }

    /**
     * With null, a zero-filled array of authLen bytes is made, so setAuthLen must be
     * called first.
     */
    public void setAuthCode(byte[] authCode) {
        if (authCode != null) {
            this.authCode = authCode;
        } else {
            this.authCode = new byte[authLen];
        }
    }

    public void setAuthLen(byte authLen) {
        this.authLen = authLen;
    }

    /**
     * The keyId must encode to at most 40 bytes in the platform charset, or arraycopy throws. A
     * null keyId leaves zeros.
     */
    public void setKeyId(String keyId) {
        if (this.keyId == null) {
            this.keyId = new byte[40];
        }
        if (keyId != null) {
            byte[] bytes = keyId.getBytes();
            System.arraycopy(bytes, 0, this.keyId, 0, bytes.length);
        }
    }

    public void setOpenMode(byte openMode) {
        this.openMode = openMode;
    }

    public void setOpenTime(int timestamp) {
        openTime = timestamp;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        if (this.userId == null) {
            this.userId = new byte[20];
        }
        if (userId != null) {
            byte[] bytes = userId.getBytes();
            System.arraycopy(bytes, 0, this.userId, 0, bytes.length);
        }
    }
}
