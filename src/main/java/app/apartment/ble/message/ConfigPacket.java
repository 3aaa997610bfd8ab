package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Request built from fixed, zero-padded text fields plus caller-supplied extra and tail arrays,
 * which are stored by reference.
 */
public class ConfigPacket extends BasePacket {
    public byte[] code;
    public byte[] serial;
    public byte[] description;
    public byte[] password;
    public int count;
    public byte length;
    public byte[] data;
    public byte[] extra;
    public byte[] tail;

    public ConfigPacket() {
    }

    @Override
    public byte[] toBytes() {
        // The fixed part is 2 cmdId + 20 code + 20 serial + 40 description + 20 password + 4 count
        // + 1 length = 107. That leaves 32 bytes for extra and tail together beyond data: more
        // overflows the buffer, and fewer leaves trailing zeros. Every array must be set first.
        ByteBuffer buffer = ByteBuffer.allocate(139 + length);
        buffer.putShort(cmdId);
        buffer.put(code);
        buffer.put(serial);
        buffer.put(description);
        buffer.put(password);
        buffer.putInt(count);
        buffer.put(length);
        buffer.put(data);
        buffer.put(extra);
        buffer.put(tail);
        return buffer.array();
    }

    public byte[] getData() {
        return data;
    }

    public byte getLength() {
        return length;
    }

    public byte[] getCode() {
        return code;
    }

    public byte[] getSerial() {
        return serial;
    }

    public byte[] getExtra() {
        return extra;
    }

    public byte[] getDescription() {
        return description;
    }

    public byte[] getPassword() {
        return password;
    }

    public byte[] getTail() {
        return tail;
    }

    public int getCount() {
        return count;
    }

    /**
     * With null, a zero-filled array of the current length is made, so setLength must come first.
     */
    public void setData(byte[] data) {
        if (data == null) {
            this.data = new byte[length];
        } else {
            this.data = data;
        }
    }

    public void setLength(byte length) {
        this.length = length;
    }

    /**
     * Zero-pads into 20 bytes. Longer platform-charset input makes arraycopy throw, and null
     * leaves zeros.
     */
    public void setCode(String code) {
        if (this.code == null) {
            this.code = new byte[20];
        }
        if (code != null) {
            byte[] bytes = code.getBytes();
            System.arraycopy(bytes, 0, this.code, 0, bytes.length);
        }
    }

    public void setSerial(String serial) {
        if (this.serial == null) {
            this.serial = new byte[20];
        }
        if (serial != null) {
            byte[] bytes = serial.getBytes();
            System.arraycopy(bytes, 0, this.serial, 0, bytes.length);
        }
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setDescription(String description) {
        if (this.description == null) {
            this.description = new byte[40];
        }
        if (description != null) {
            byte[] bytes = description.getBytes();
            System.arraycopy(bytes, 0, this.description, 0, bytes.length);
        }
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

    public void setTail(byte[] tail) {
        this.tail = tail;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
