/*
 * Parses the records reply. After cmdId and status, status 0 leads to reading an unsigned count
 * and then that many fixed 25-byte records, each with its user id converted through
 * HexUtils.bytesToString. On any other status records stays null rather than empty.
 */
package app.apartment.ble.message;

import app.util.HexUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to command 0x3021: the open-door records the lock holds.
 */
public class TimeSyncMessage extends BasePacket {
    public List<Record> records;

    public TimeSyncMessage() {
    }

    /**
     * status comes right after cmdId; on status 0 a count byte follows, then per record 20 userId,
     * 1 open mode and 4 open time in epoch seconds.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        if (status == 0) {
            // count is unsigned, so 200 records need 200 × 25 = 5000 bytes after it.
            int count = buffer.get() & 0xff;
            records = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Record record = new Record();
                byte[] bytes = new byte[20];
                buffer.get(bytes);
                record.userId = HexUtils.bytesToString(bytes);
                // openMode is kept as the raw signed byte, and openTime as a signed int.
                record.openMode = buffer.get();
                record.openTime = buffer.getInt();
                records.add(record);
            }
        }
        return this;
    }

    public static class Record {
        public String userId;
        public byte openMode;
        public int openTime;
    }
}
