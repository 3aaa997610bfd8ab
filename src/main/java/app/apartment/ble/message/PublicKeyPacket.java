package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3090, the root key request: the lockId.
 */
public class PublicKeyPacket extends BasePacket {
    public byte[] keyId;

    public PublicKeyPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 42 = 2 cmdId + 40 keyId. setKeyId must run first.
        ByteBuffer buffer = ByteBuffer.allocate(42);
        buffer.putShort(cmdId);
        buffer.put(keyId);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes. Longer platform-charset input makes arraycopy throw, and null
     * leaves zeros.
     */
    public void setKeyId(String keyId) {
        this.keyId = new byte[40];
        if (keyId != null) {
            byte[] bytes = keyId.getBytes();
            System.arraycopy(bytes, 0, this.keyId, 0, bytes.length);
        }
    }
}
