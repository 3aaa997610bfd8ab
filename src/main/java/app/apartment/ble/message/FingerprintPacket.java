package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3004 (reset lock): lockId, userId, token, then the auth block whose length
 * is flag.
 */
public class FingerprintPacket extends BasePacket {
    public byte[] code;
    public byte[] password;
    public int count;
    public byte flag;
    public byte[] extra;

    public FingerprintPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 67 = 2 cmdId + 40 code + 20 password + 4 count + 1 flag. setCode and setPassword must
        // run first.
        ByteBuffer buffer = ByteBuffer.allocate(67 + (flag & 0xff));
        buffer.putShort(cmdId);
        buffer.put(code);
        buffer.put(password);
        buffer.putInt(count);
        buffer.put(flag);
        buffer.put(extra);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes; setPassword uses 20. Longer platform-charset input makes arraycopy
     * throw, and null leaves zeros.
     */
    public void setCode(String code) {
        this.code = new byte[40];
        if (code != null) {
            byte[] bytes = code.getBytes();
            System.arraycopy(bytes, 0, this.code, 0, bytes.length);
        }
    }

    public void setPassword(String password) {
        this.password = new byte[20];
        if (password != null) {
            byte[] bytes = password.getBytes();
            System.arraycopy(bytes, 0, this.password, 0, bytes.length);
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    /**
     * With null, a zero-filled array of flag bytes is made, so setFlag must come first.
     */
    public void setExtra(byte[] extra) {
        this.extra = extra == null ? new byte[flag & 0xff] : extra;
    }
}
