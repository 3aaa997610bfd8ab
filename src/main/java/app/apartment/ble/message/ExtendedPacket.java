package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * The wire order differs from the field order here: mode is written before flag, and count before
 * version.
 */
public class ExtendedPacket extends BasePacket {
    public byte[] deviceName;
    public byte[] password;
    public byte[] description;
    public byte flag;
    public byte[] code;
    public byte mode;
    public int version;
    public int count;
    public int size;
    public byte type;
    public byte[] serial;
    public byte length;
    public byte[] data;

    public ExtendedPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 158 = 2 cmdId + 40 name + 20 password + 40 description + 20 code + 1 mode + 1 flag + 4
        // count + 4 version + 1 type + 20 serial + 4 size + 1 length. Data fills the rest, so it
        // must not exceed length bytes, and a shorter array leaves trailing zeros. All five text
        // arrays must be set first.
        ByteBuffer buffer = ByteBuffer.allocate(158 + length);
        buffer.putShort(cmdId);
        buffer.put(deviceName);
        buffer.put(password);
        buffer.put(description);
        buffer.put(code);
        buffer.put(mode);
        buffer.put(flag);
        buffer.putInt(count);
        buffer.putInt(version);
        buffer.put(type);
        buffer.put(serial);
        buffer.putInt(size);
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

    public byte[] getPassword() {
        return password;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getDescription() {
        return description;
    }

    public byte getFlag() {
        return flag;
    }

    public byte[] getDeviceName() {
        return deviceName;
    }

    public byte getMode() {
        return mode;
    }

    public byte[] getSerial() {
        return serial;
    }

    public byte getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getSize() {
        return size;
    }

    public byte[] getCode() {
        return code;
    }

    /**
     * With null, a zero-filled array of the current length is made, so setDataLength must come
     * first.
     */
    public void setData(byte[] data) {
        if (data == null) {
            this.data = new byte[length];
        } else {
            this.data = data;
        }
    }

    public void setDataLength(byte length) {
        this.length = length;
    }

    /**
     * Each text setter zero-pads into a fixed array: 20 bytes here, 40 for name and description.
     * Input longer than that in platform-charset bytes makes arraycopy throw, and null leaves
     * zeros.
     */
    public void setPassword(String password) {
        if (this.password == null) {
            this.password = new byte[20];
        }
        if (password != null) {
            byte[] bytes = password.getBytes();
            System.arraycopy(bytes, 0, this.password, 0, bytes.length);
        }
    }

    public void setVersion(int version) {
        this.version = version;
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

    public void setFlag(byte flag) {
        this.flag = flag;
    }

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

    public void setSerial(String serial) {
        if (this.serial == null) {
            this.serial = new byte[20];
        }
        if (serial != null) {
            byte[] bytes = serial.getBytes();
            System.arraycopy(bytes, 0, this.serial, 0, bytes.length);
        }
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCode(String code) {
        if (this.code == null) {
            this.code = new byte[20];
        }
        if (code != null) {
            byte[] bytes = code.getBytes();
            System.arraycopy(bytes, 0, this.code, 0, bytes.length);
        }
    }
}
