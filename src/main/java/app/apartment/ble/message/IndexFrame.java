/*
 * Parses the upgrade-start reply into cmdId, token and status, read in that order from the start
 * of the array.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Reply to command 0x300b (firmware upgrade start).
 */
public class IndexFrame extends BasePacket {
    public int token;

    public IndexFrame() {
    }

    /**
     * Needs 7 bytes: 2 cmdId, 4 token and 1 status, all big-endian. token is the challenge token
     * with status 6 and the upgrade token for the data chunks with status 0.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        // token is read before status is known, so it is filled whatever the status turns out to
        // be.
        token = buffer.getInt();
        status = buffer.get();
        return this;
    }
}
