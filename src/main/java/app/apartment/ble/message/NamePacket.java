package app.apartment.ble.message;

import java.nio.ByteBuffer;

public class NamePacket extends BasePacket {
    public byte[] name;

    public NamePacket() {
    }

    @Override
    public byte[] toBytes() {
        // 42 = 2 cmdId + 40 name. setName must run first, because a null name makes put throw.
        ByteBuffer buffer = ByteBuffer.allocate(42);
        buffer.putShort(cmdId);
        buffer.put(name);
        return buffer.array();
    }

    public byte[] getName() {
        return name;
    }

    public void setName(String name) {
        this.name = new byte[40];
        if (name != null) {
            byte[] bytes = name.getBytes();
            System.arraycopy(bytes, 0, this.name, 0, bytes.length);
        }
    }
}
