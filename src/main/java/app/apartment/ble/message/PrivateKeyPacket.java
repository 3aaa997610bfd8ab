package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3091, the comm and sign key request: lockId, keyId, authUserId, the auth
 * time, then the auth block from the server.
 */
public class PrivateKeyPacket extends BasePacket {
    public byte[] keyId;
    public byte[] userId;
    public byte[] name;
    public int startTime;
    public byte flag;
    public byte[] payload;

    public PrivateKeyPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 107 = 2 cmdId + 40 keyId + 40 userId + 20 name + 4 startTime + 1 flag, where flag is the
        // length of the payload. The three text setters must run first.
        ByteBuffer buffer = ByteBuffer.allocate(107 + (flag & 0xff));
        buffer.putShort(cmdId);
        buffer.put(keyId);
        buffer.put(userId);
        buffer.put(name);
        buffer.putInt(startTime);
        buffer.put(flag);
        buffer.put(payload);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes, as setUserId does; setName uses 20. Longer platform-charset input
     * makes arraycopy throw, and null leaves zeros.
     */
    public void setKeyId(String keyId) {
        this.keyId = new byte[40];
        if (keyId != null) {
            byte[] bytes = keyId.getBytes();
            System.arraycopy(bytes, 0, this.keyId, 0, bytes.length);
        }
    }

    public void setUserId(String userId) {
        this.userId = new byte[40];
        if (userId != null) {
            byte[] bytes = userId.getBytes();
            System.arraycopy(bytes, 0, this.userId, 0, bytes.length);
        }
    }

    public void setName(String name) {
        this.name = new byte[20];
        if (name != null) {
            byte[] bytes = name.getBytes();
            System.arraycopy(bytes, 0, this.name, 0, bytes.length);
        }
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    /**
     * With null, a zero-filled array of flag bytes is made, so setFlag must come first.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload == null ? new byte[flag & 0xff] : payload;
    }
}
