/*
 * Serializes the root-key request as a fixed 42-byte array: cmdId followed by the 40-byte
 * zero-padded lockId from setLockId.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3090, the root key request: the lockId.
 */
public class PublicKeyPacket extends BasePacket {
    public byte[] lockId;

    public PublicKeyPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 42 = 2 cmdId + 40 lockId. setLockId must run first.
        ByteBuffer buffer = ByteBuffer.allocate(42);
        buffer.putShort(cmdId);
        // There is no length check here, so only a 40-byte lockId fills the buffer exactly.
        buffer.put(lockId);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes. Longer platform-charset input makes arraycopy throw, and null
     * leaves zeros.
     */
    public void setLockId(String lockId) {
        this.lockId = new byte[40];
        if (lockId != null) {
            byte[] bytes = lockId.getBytes();
            System.arraycopy(bytes, 0, this.lockId, 0, bytes.length);
        }
    }
}
