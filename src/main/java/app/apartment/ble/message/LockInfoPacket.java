package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Request with fixed-width, zero-padded text fields followed by a variable data block. Multi-byte
 * values are written big-endian, which is ByteBuffer's default.
 */
public class LockInfoPacket extends BasePacket {
    public byte[] deviceName;
    public byte[] password;
    public int beginTime;
    public int endTime;
    public byte mode;
    public byte length;
    public byte[] data;

    public LockInfoPacket() {
    }

    @Override
    public byte[] toBytes() {
        // Every array field must be set before this, because put(null) throws. Data longer than
        // length bytes overflows the buffer and throws.
        ByteBuffer buffer = ByteBuffer.allocate(72 + length);
        buffer.putShort(cmdId);
        buffer.put(deviceName);
        buffer.put(password);
        buffer.put(mode);
        buffer.putInt(beginTime);
        buffer.putInt(endTime);
        buffer.put(length);
        buffer.put(data);
        return buffer.array();
    }

    public byte[] getData() {
        return data;
    }

    public byte getDataLength() {
        return length;
    }

    public byte[] getDeviceName() {
        return deviceName;
    }

    public byte getMode() {
        return mode;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public byte[] getPassword() {
        return password;
    }

    /**
     * With null, a zero-filled array of the current length is made, so setDataLength must be
     * called first.
     */
    public void setData(byte[] data) {
        if (data != null) {
            this.data = data;
        } else {
            this.data = new byte[length];
        }
    }

    public void setDataLength(byte length) {
        this.length = length;
    }

    /**
     * The name must encode to at most 40 bytes in the platform charset, or arraycopy throws. A
     * null name leaves zeros.
     */
    public void setDeviceName(String name) {
        if (deviceName == null) {
            deviceName = new byte[40];
        }
        if (name != null) {
            byte[] bytes = name.getBytes();
            System.arraycopy(bytes, 0, deviceName, 0, bytes.length);
        }
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setBeginTime(int timestamp) {
        beginTime = timestamp;
    }

    public void setEndTime(int timestamp) {
        endTime = timestamp;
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
}
