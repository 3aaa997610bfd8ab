/*
 * Serializes the comm and sign key request. The three id setters allocate zero-filled arrays of
 * 40, 40 and 20 bytes, and setAuthTime and setAuthLen set the numbers. setAuthKey stores the key,
 * or authLen zero bytes for null. toBytes writes all of them after cmdId into a buffer of 107 plus
 * the unsigned authLen. setAuthLen must run before setAuthKey, and every setter before toBytes.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3091, the comm and sign key request: lockId, keyId, authUserId, the auth
 * time, then the auth block from the server.
 */
public class PrivateKeyPacket extends BasePacket {
    public byte[] lockId;
    public byte[] keyId;
    public byte[] authUserId;
    public int authTime;
    public byte authLen;
    public byte[] authKey;

    public PrivateKeyPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 107 = 2 cmdId + 40 lockId + 40 keyId + 20 authUserId + 4 authTime + 1 authLen, where
        // authLen is the length of the authKey. The three text setters must run first.
        ByteBuffer buffer = ByteBuffer.allocate(107 + (authLen & 0xff));
        buffer.putShort(cmdId);
        buffer.put(lockId);
        // keyId follows lockId directly, so both 40-byte fields come before the 20-byte
        // authUserId, unlike the order in DeleteUserPacket.
        buffer.put(keyId);
        buffer.put(authUserId);
        // authTime is written big-endian at offset 102, authLen at 106 and authKey from 107;
        // authLen 16 gives a 123-byte array.
        buffer.putInt(authTime);
        buffer.put(authLen);
        buffer.put(authKey);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes, as setKeyId does; setAuthUserId uses 20. Longer platform-charset
     * input makes arraycopy throw, and null leaves zeros.
     */
    public void setLockId(String lockId) {
        this.lockId = new byte[40];
        if (lockId != null) {
            byte[] bytes = lockId.getBytes();
            System.arraycopy(bytes, 0, this.lockId, 0, bytes.length);
        }
    }

    public void setKeyId(String keyId) {
        this.keyId = new byte[40];
        if (keyId != null) {
            byte[] bytes = keyId.getBytes();
            System.arraycopy(bytes, 0, this.keyId, 0, bytes.length);
        }
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = new byte[20];
        if (authUserId != null) {
            byte[] bytes = authUserId.getBytes();
            System.arraycopy(bytes, 0, this.authUserId, 0, bytes.length);
        }
    }

    public void setAuthTime(int authTime) {
        this.authTime = authTime;
    }

    public void setAuthLen(byte authLen) {
        this.authLen = authLen;
    }

    /**
     * With null, a zero-filled array of authLen bytes is made, so setAuthLen must come first.
     */
    public void setAuthKey(byte[] authKey) {
        this.authKey = authKey == null ? new byte[authLen & 0xff] : authKey;
    }
}
