package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3002 (delete user), not a frame: lockId, authUserId, keyId, userId, token,
 * then the auth block.
 */
public class SecureFrame2 extends BasePacket {
    public byte[] name;
    public byte[] key;
    public byte[] pin;
    public byte[] salt;
    public int timeout;
    public byte length;
    public byte[] payload;

    public SecureFrame2() {
    }

    @Override
    public byte[] toBytes() {
        // 127 = 2 cmdId + 40 name + 20 key + 40 pin + 20 salt + 4 timeout + 1 length. The four
        // text setters must run first.
        ByteBuffer buffer = ByteBuffer.allocate(127 + (length & 0xff));
        buffer.putShort(cmdId);
        buffer.put(name);
        buffer.put(key);
        buffer.put(pin);
        buffer.put(salt);
        buffer.putInt(timeout);
        buffer.put(length);
        buffer.put(payload);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes, as setPin does; setKey and setSalt use 20. Longer platform-charset
     * input makes arraycopy throw, and null leaves zeros.
     */
    public void setName(String name) {
        this.name = new byte[40];
        if (name != null) {
            byte[] bytes = name.getBytes();
            System.arraycopy(bytes, 0, this.name, 0, bytes.length);
        }
    }

    public void setKey(String key) {
        this.key = new byte[20];
        if (key != null) {
            byte[] bytes = key.getBytes();
            System.arraycopy(bytes, 0, this.key, 0, bytes.length);
        }
    }

    public void setPin(String pin) {
        this.pin = new byte[40];
        if (pin != null) {
            byte[] bytes = pin.getBytes();
            System.arraycopy(bytes, 0, this.pin, 0, bytes.length);
        }
    }

    public void setSalt(String salt) {
        this.salt = new byte[20];
        if (salt != null) {
            byte[] bytes = salt.getBytes();
            System.arraycopy(bytes, 0, this.salt, 0, bytes.length);
        }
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
