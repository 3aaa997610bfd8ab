/*
 * Serializes the delete-user request into one buffer of 127 plus authLen bytes. The setters for
 * lockId, authUserId, keyId and userId each allocate a fresh zero-filled array of the width
 * toBytes expects, which keeps the fixed offsets. setToken, setAuthLen and setAuthCode fill the
 * rest, with setAuthLen before setAuthCode. toBytes only reads the fields, so calling it again
 * gives the same bytes.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3002 (delete user), not a frame: lockId, authUserId, keyId, userId, token,
 * then the auth block.
 */
public class DeleteUserPacket extends BasePacket {
    public byte[] lockId;
    public byte[] authUserId;
    public byte[] keyId;
    public byte[] userId;
    public int token;
    public byte authLen;
    public byte[] authCode;

    public DeleteUserPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 127 = 2 cmdId + 40 lockId + 20 authUserId + 40 keyId + 20 userId + 4 token + 1 authLen.
        // The four text setters must run first.
        ByteBuffer buffer = ByteBuffer.allocate(127 + (authLen & 0xff));
        buffer.putShort(cmdId);
        // The four ids go in a fixed order with widths 40, 20, 40 and 20. authUserId starts at
        // offset 42, keyId at 62 and userId at 102, so swapping any two widths shifts every later
        // field.
        buffer.put(lockId);
        buffer.put(authUserId);
        buffer.put(keyId);
        buffer.put(userId);
        // token sits at offset 122 and authLen at 126, and authCode starts at 127. With authLen 16
        // the array is 143 bytes.
        buffer.putInt(token);
        buffer.put(authLen);
        buffer.put(authCode);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes, as setKeyId does; setAuthUserId and setUserId use 20. Longer
     * platform-charset input makes arraycopy throw, and null leaves zeros.
     */
    public void setLockId(String lockId) {
        this.lockId = new byte[40];
        if (lockId != null) {
            byte[] bytes = lockId.getBytes();
            System.arraycopy(bytes, 0, this.lockId, 0, bytes.length);
        }
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = new byte[20];
        if (authUserId != null) {
            byte[] bytes = authUserId.getBytes();
            System.arraycopy(bytes, 0, this.authUserId, 0, bytes.length);
        }
    }

    public void setKeyId(String keyId) {
        this.keyId = new byte[40];
        if (keyId != null) {
            byte[] bytes = keyId.getBytes();
            System.arraycopy(bytes, 0, this.keyId, 0, bytes.length);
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
