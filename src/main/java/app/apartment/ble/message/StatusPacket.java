/*
 * Serializes just cmdId and the inherited status byte into a fixed 3-byte big-endian array.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Payload of command 0x3020: the command id and the status byte.
 */
public class StatusPacket extends BasePacket {

    public StatusPacket() {
    }

    @Override
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.putShort(cmdId);
        buffer.put(status);
        return buffer.array();
    }
}
