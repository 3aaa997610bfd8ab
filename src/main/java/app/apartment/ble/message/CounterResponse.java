package app.apartment.ble.message;

import java.nio.ByteBuffer;

public class CounterResponse extends BasePacket {
    public int counter;

    public CounterResponse() {
    }

    /**
     * Needs 7 bytes: 2 cmdId, 4 counter and 1 status, all big-endian.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        counter = buffer.getInt();
        status = buffer.get();
        return this;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
