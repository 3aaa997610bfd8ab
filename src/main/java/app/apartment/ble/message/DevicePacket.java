package app.apartment.ble.message;

import java.nio.ByteBuffer;

public class DevicePacket extends BasePacket {
    public byte[] lockId;
    public byte[] userId;

    public DevicePacket() {
    }

    @Override
    public byte[] toBytes() {
        // 62 = 2 cmdId + 40 lockId + 20 userId. Both setters must run first, or put throws.
        ByteBuffer buffer = ByteBuffer.allocate(62);
        buffer.putShort(cmdId);
        buffer.put(lockId);
        buffer.put(userId);
        return buffer.array();
    }

    public byte[] getLockId() {
        return lockId;
    }

    public byte[] getUserId() {
        return userId;
    }

    /**
     * Zero-pads into 40 bytes; the userId setter uses 20. Longer platform-charset input makes
     * arraycopy throw, and null leaves zeros.
     */
    public void setLockId(String lockId) {
        if (this.lockId == null) {
            this.lockId = new byte[40];
        }
        if (lockId != null) {
            byte[] bytes = lockId.getBytes();
            System.arraycopy(bytes, 0, this.lockId, 0, bytes.length);
        }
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
