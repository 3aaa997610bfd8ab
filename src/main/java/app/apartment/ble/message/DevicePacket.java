package app.apartment.ble.message;

import java.nio.ByteBuffer;

public class DevicePacket extends BasePacket {
    public byte[] name;
    public byte[] password;

    public DevicePacket() {
    }

    @Override
    public byte[] toBytes() {
        // 62 = 2 cmdId + 40 name + 20 password. Both setters must run first, or put throws.
        ByteBuffer buffer = ByteBuffer.allocate(62);
        buffer.putShort(cmdId);
        buffer.put(name);
        buffer.put(password);
        return buffer.array();
    }

    public byte[] getName() {
        return name;
    }

    public byte[] getPassword() {
        return password;
    }

    /**
     * Zero-pads into 40 bytes; the password setter uses 20. Longer platform-charset input makes
     * arraycopy throw, and null leaves zeros.
     */
    public void setName(String name) {
        if (this.name == null) {
            this.name = new byte[40];
        }
        if (name != null) {
            byte[] bytes = name.getBytes();
            System.arraycopy(bytes, 0, this.name, 0, bytes.length);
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

}
