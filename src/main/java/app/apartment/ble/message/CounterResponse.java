/*
 * Reads a token reply into this object, overwriting cmdId, token and status in place.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

public class CounterResponse extends BasePacket {
    public int token;

    public CounterResponse() {
    }

    /**
     * Needs 7 bytes: 2 cmdId, 4 token and 1 status, all big-endian.
     */
    @Override
    public BasePacket parse(byte[] data) {
        // A reply under 7 bytes throws BufferUnderflowException after earlier fields are already
        // overwritten. Extra trailing bytes are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        token = buffer.getInt();
        status = buffer.get();
        return this;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
