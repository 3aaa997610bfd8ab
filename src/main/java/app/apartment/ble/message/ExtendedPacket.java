package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * The wire order differs from the field order here: openMode is written before keyType, and
 * startTime before endTime.
 */
public class ExtendedPacket extends BasePacket {
    public byte[] lockId;
    public byte[] authUserId;
    public byte[] keyId;
    public byte keyType;
    public byte[] userId;
    public byte openMode;
    public int endTime;
    public int startTime;
    public int token;
    public byte role;
    public byte[] password;
    public byte authLen;
    public byte[] authCode;

    public ExtendedPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 158 = 2 cmdId + 40 lockId + 20 authUserId + 40 keyId + 20 userId + 1 openMode + 1 keyType
        // + 4 startTime + 4 endTime + 1 role + 20 password + 4 token + 1 authLen. authCode fills the
        // rest, so it must not exceed authLen bytes, and a shorter array leaves trailing zeros. All
        // five text arrays must be set first.
        ByteBuffer buffer = ByteBuffer.allocate(158 + authLen);
        buffer.putShort(cmdId);
        buffer.put(lockId);
        buffer.put(authUserId);
        buffer.put(keyId);
        buffer.put(userId);
        buffer.put(openMode);
        buffer.put(keyType);
        buffer.putInt(startTime);
        buffer.putInt(endTime);
        buffer.put(role);
        buffer.put(password);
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

    public byte[] getAuthUserId() {
        return authUserId;
    }

    public int getEndTime() {
        return endTime;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public byte getKeyType() {
        return keyType;
    }

    public byte[] getLockId() {
        return lockId;
    }

    public byte getOpenMode() {
        return openMode;
    }

    public byte[] getPassword() {
        return password;
    }

    public byte getRole() {
        return role;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getToken() {
        return token;
    }

    public byte[] getUserId() {
        return userId;
    }

    /**
     * With null, a zero-filled array of authLen bytes is made, so setAuthLen must come first.
     */
    public void setAuthCode(byte[] authCode) {
        if (authCode == null) {
            this.authCode = new byte[authLen];
        } else {
            this.authCode = authCode;
        }
    }

    public void setAuthLen(byte authLen) {
        this.authLen = authLen;
    }

    /**
     * Each text setter zero-pads into a fixed array: 20 bytes here, 40 for lockId and keyId.
     * Input longer than that in platform-charset bytes makes arraycopy throw, and null leaves
     * zeros.
     */
    public void setAuthUserId(String authUserId) {
        if (this.authUserId == null) {
            this.authUserId = new byte[20];
        }
        if (authUserId != null) {
            byte[] bytes = authUserId.getBytes();
            System.arraycopy(bytes, 0, this.authUserId, 0, bytes.length);
        }
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setKeyId(String keyId) {
        if (this.keyId == null) {
            this.keyId = new byte[40];
        }
        if (keyId != null) {
            byte[] bytes = keyId.getBytes();
            System.arraycopy(bytes, 0, this.keyId, 0, bytes.length);
        }
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public void setLockId(String lockId) {
        if (this.lockId == null) {
            this.lockId = new byte[40];
        }
        if (lockId != null) {
            byte[] bytes = lockId.getBytes();
            System.arraycopy(bytes, 0, this.lockId, 0, bytes.length);
        }
    }

    public void setOpenMode(byte openMode) {
        this.openMode = openMode;
    }

    public void setPassword(String password) {
        if (this.password == null) {
            this.password = new byte[20];
        }
        if (password != null) {
            byte[] bytes = password.getBytes();
            System.arraycopy(bytes, 0, this.password, 0, bytes.length);
        }
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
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
