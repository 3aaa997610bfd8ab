package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x300c, one firmware chunk: upgrade token, image size, chunk offset, chunk
 * size, then the chunk bytes.
 */
public class TimedFrame extends BasePacket {
    public int startTime;
    public int endTime;
    public int offset;
    public int size;
    public byte[] data;

    public TimedFrame() {
    }

    @Override
    public byte[] toBytes() {
        // 18 = 2 cmdId + 4 x 4 ints. Data must not exceed size bytes.
        ByteBuffer buffer = ByteBuffer.allocate(18 + size);
        buffer.putShort(cmdId);
        buffer.putInt(startTime);
        buffer.putInt(endTime);
        buffer.putInt(offset);
        buffer.putInt(size);
        buffer.put(data);
        return buffer.array();
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * With null, a zero-filled array of the current size is made, so setSize must come first.
     */
    public void setData(byte[] data) {
        this.data = data == null ? new byte[size] : data;
    }
}
