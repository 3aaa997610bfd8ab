/*
 * Builds the byte frame for one firmware chunk. A caller fills token, fileSize, offset and size,
 * then the chunk through setData, and toBytes writes them behind the inherited cmdId in that fixed
 * order. size sets both the header field and the frame length.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x300c, one firmware chunk: upgrade token, image size, chunk offset, chunk
 * size, then the chunk bytes.
 */
public class TimedFrame extends BasePacket {
    public int token;
    public int fileSize;
    public int offset;
    public int size;
    public byte[] data;

    public TimedFrame() {
    }

    @Override
    public byte[] toBytes() {
        // 18 = 2 cmdId + 4 x 4 ints. Data must not exceed size bytes.
        ByteBuffer buffer = ByteBuffer.allocate(18 + size);
        // All fields go out big-endian, which is ByteBuffer's default. For size 128 the frame is
        // 18 + 128 = 146 bytes, and data shorter than size leaves zero bytes at the end because
        // allocate zero-fills.
        buffer.putShort(cmdId);
        buffer.putInt(token);
        buffer.putInt(fileSize);
        buffer.putInt(offset);
        buffer.putInt(size);
        buffer.put(data);
        return buffer.array();
    }

    public void setToken(int token) {
        this.token = token;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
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
