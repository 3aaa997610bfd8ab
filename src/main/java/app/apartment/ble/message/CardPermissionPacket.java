/*
 * Serializes a fixed 63-byte payload made of two zero-padded text fields and one flag byte, placed
 * after the inherited command id. Callers fill nbIp and nbPort through their setters and set the
 * flag. toBytes then writes cmdId, nbIp, nbPort and flag in that order.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3021: two texts and a flag. LockUtils sends the NB-IoT server address and
 * port with it.
 */
public class CardPermissionPacket extends BasePacket {
    public byte[] nbIp;
    public byte[] nbPort;
    public byte flag;

    public CardPermissionPacket() {
    }

    @Override
    public byte[] toBytes() {
        // 63 = 2 cmdId + 40 nbIp + 20 nbPort + 1 flag. Both text setters must run first.
        ByteBuffer buffer = ByteBuffer.allocate(63);
        buffer.putShort(cmdId);
        // nbIp must be exactly 40 bytes here. The setter guarantees that, but direct assignment to
        // the public field does not, and a different length moves nbPort and flag.
        buffer.put(nbIp);
        buffer.put(nbPort);
        buffer.put(flag);
        return buffer.array();
    }

    /**
     * Zero-pads into 40 bytes; setNbPort uses 20. Longer platform-charset input makes arraycopy
     * throw, and null leaves zeros.
     */
    public void setNbIp(String nbIp) {
        this.nbIp = new byte[40];
        if (nbIp != null) {
            byte[] bytes = nbIp.getBytes();
            System.arraycopy(bytes, 0, this.nbIp, 0, bytes.length);
        }
    }

    public void setNbPort(String nbPort) {
        this.nbPort = new byte[20];
        if (nbPort != null) {
            byte[] bytes = nbPort.getBytes();
            System.arraycopy(bytes, 0, this.nbPort, 0, bytes.length);
        }
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }
}
