package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3021: two texts and a flag. LockUtils sends the NB-IoT server address and
 * port with it.
 */
public class CardPermissionPacket extends BasePacket {
    public byte[] keyId;
    public byte[] userId;
    public byte flag;

    public CardPermissionPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 63 = 2 cmdId + 40 keyId + 20 userId + 1 flag. Both text setters must run first.
        ByteBuffer buffer = ByteBuffer.allocate(63);
        buffer.putShort(cmdId);
        buffer.put(keyId);
        buffer.put(userId);
        buffer.put(flag);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes; setUserId uses 20. Longer platform-charset input makes arraycopy
     * throw, and null leaves zeros.
     */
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

    public void setFlag(byte flag) {
        this.flag = flag;
    }
}
