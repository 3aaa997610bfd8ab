package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Request built from fixed, zero-padded text fields plus caller-supplied commKey and signKey
 * arrays, which are stored by reference.
 */
public class ConfigPacket extends BasePacket {
    public byte[] authUserId;
    public byte[] blueKeyId;
    public byte[] keyId;
    public byte[] password;
    public int token;
    public byte authLen;
    public byte[] authCode;
    public byte[] commKey;
    public byte[] signKey;

    public ConfigPacket() {
    }

    @Override
    public byte[] toBytes() {
        // The fixed part is 2 cmdId + 20 authUserId + 20 blueKeyId + 40 keyId + 20 password + 4
        // token + 1 authLen = 107. That leaves 32 bytes for commKey and signKey together beyond
        // authCode: more overflows the buffer, and fewer leaves trailing zeros. Every array must be
        // set first.
        ByteBuffer buffer = ByteBuffer.allocate(139 + authLen);
        buffer.putShort(cmdId);
        buffer.put(authUserId);
        buffer.put(blueKeyId);
        buffer.put(keyId);
        buffer.put(password);
        buffer.putInt(token);
        buffer.put(authLen);
        buffer.put(authCode);
        buffer.put(commKey);
        buffer.put(signKey);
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

    public byte[] getBlueKeyId() {
        return blueKeyId;
    }

    public byte[] getCommKey() {
        return commKey;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public byte[] getPassword() {
        return password;
    }

    public byte[] getSignKey() {
        return signKey;
    }

    public int getToken() {
        return token;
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
     * Zero-pads into 20 bytes. Longer platform-charset input makes arraycopy throw, and null
     * leaves zeros.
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

    public void setBlueKeyId(String blueKeyId) {
        if (this.blueKeyId == null) {
            this.blueKeyId = new byte[20];
        }
        if (blueKeyId != null) {
            byte[] bytes = blueKeyId.getBytes();
            System.arraycopy(bytes, 0, this.blueKeyId, 0, bytes.length);
        }
    }

    public void setCommKey(byte[] commKey) {
        this.commKey = commKey;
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

    public void setPassword(String password) {
        if (this.password == null) {
            this.password = new byte[20];
        }
        if (password != null) {
            byte[] bytes = password.getBytes();
            System.arraycopy(bytes, 0, this.password, 0, bytes.length);
        }
    }

    public void setSignKey(byte[] signKey) {
        this.signKey = signKey;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
