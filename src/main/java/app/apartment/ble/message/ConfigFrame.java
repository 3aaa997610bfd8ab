package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3007 (read one lock user): lockId, userId, the user's slot index, token,
 * then the auth block.
 */
public class ConfigFrame extends BasePacket {
    public byte[] title;
    public byte[] owner;
    public short mode;
    public int timeout;
    public byte length;
    public byte[] payload;

    public ConfigFrame() {
    }

    @Override
    public byte[] toBytes() {
        // 69 = 2 cmdId + 40 title + 20 owner + 2 mode + 4 timeout + 1 length. setTitle and
        // setOwner must run first.
        ByteBuffer buffer = ByteBuffer.allocate(69 + (length & 0xff));
        buffer.putShort(cmdId);
        buffer.put(title);
        buffer.put(owner);
        buffer.putShort(mode);
        buffer.putInt(timeout);
        buffer.put(length);
        buffer.put(payload);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes; setOwner uses 20. Longer platform-charset input makes arraycopy
     * throw, and null leaves zeros.
     */
    public void setTitle(String title) {
        this.title = new byte[40];
        if (title != null) {
            byte[] bytes = title.getBytes();
            System.arraycopy(bytes, 0, this.title, 0, bytes.length);
        }
    }

    public void setOwner(String owner) {
        this.owner = new byte[20];
        if (owner != null) {
            byte[] bytes = owner.getBytes();
            System.arraycopy(bytes, 0, this.owner, 0, bytes.length);
        }
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    /**
     * With null, a zero-filled array of the current length is made, so setLength must come first.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload == null ? new byte[length & 0xff] : payload;
    }
}
