package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x300b, firmware upgrade start: lockId, userId, file version, image size,
 * CRC-16 of the image, token, then the auth block.
 */
public class LongFrame extends BasePacket {
    public byte[] title;
    public byte[] owner;
    public int startTime;
    public int endTime;
    public int flags;
    public int timeout;
    public byte length;
    public byte[] payload;

    public LongFrame() {
    }

    @Override
    public byte[] toBytes() {
        // 77 = 2 cmdId + 40 title + 20 owner + 4 startTime + 4 endTime + 2 CRC + 4 timeout
        // + 1 length. setTitle and setOwner must run first.
        ByteBuffer buffer = ByteBuffer.allocate(77 + (length & 0xff));
        buffer.putShort(cmdId);
        buffer.put(title);
        buffer.put(owner);
        buffer.putInt(startTime);
        buffer.putInt(endTime);
        // flags holds a CRC-16, sent as two bytes like the frame CRC.
        buffer.putShort((short) flags);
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

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFlags(int flags) {
        this.flags = flags;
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
