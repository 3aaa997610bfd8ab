/*
 * Builds a 42-byte request: the command id, then lockId zero-padded to 40 bytes.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

public class NamePacket extends BasePacket {
    public byte[] lockId;

    public NamePacket() {
    }

    @Override
    public byte[] toBytes() {
        // 42 = 2 cmdId + 40 lockId. setLockId must run first, because a null lockId makes put
        // throw.
        ByteBuffer buffer = ByteBuffer.allocate(42);
        buffer.putShort(cmdId);
        buffer.put(lockId);
        return buffer.array();
    }

    public byte[] getLockId() {
        return lockId;
    }

    /**
     * A fresh array on each call means a shorter id keeps no bytes of an earlier one. More than 40
     * platform-charset bytes makes arraycopy throw.
     */
    public void setLockId(String lockId) {
        this.lockId = new byte[40];
        if (lockId != null) {
            byte[] bytes = lockId.getBytes();
            System.arraycopy(bytes, 0, this.lockId, 0, bytes.length);
        }
    }
}
