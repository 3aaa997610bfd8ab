/*
 * Reads cmdId and the status byte from the first three bytes of the reply and ignores anything
 * after them.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Reply to command 0x3020: 2 cmdId and 1 status.
 */
public class FirmwareMessage extends BasePacket {

    public FirmwareMessage() {
    }

    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        return this;
    }
}
