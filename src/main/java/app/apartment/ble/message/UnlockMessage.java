/*
 * Reads the lock's reply to the reset command into cmdId, token and the inherited status field,
 * and returns the same object.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Reply to command 0x3004 (reset lock).
 */
public class UnlockMessage extends BasePacket {
    public int token;

    public UnlockMessage() {
    }

    /**
     * Needs 7 bytes: 2 cmdId, 4 token and 1 status, all big-endian. The token goes with status 6,
     * the lock's auth challenge.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        token = buffer.getInt();
        status = buffer.get();
        return this;
    }
}
