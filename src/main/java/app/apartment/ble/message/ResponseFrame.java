/*
 * Parses the 0x3030 reply in one pass. It reads cmdId, the sub-type and status, returns early
 * unless status is 0 or 6, and then lets responseType choose which body to read. Token-bearing
 * types fill token and, for the RF card types, a nested result object; the two query types fill a
 * list only on status 0. The fields of other bodies stay null, so callers check responseType
 * before reading them.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to command 0x3030. responseType repeats the request's ProtocolConstants.TYPE_ sub-type and
 * picks the body.
 */
public class ResponseFrame extends BasePacket {
    public byte responseType;
    /**
     * The token of types 3, 0x0F and 0x11; with status 6 it is the auth challenge.
     */
    public int token;
    public RfAddResponse rfAddResponse;
    public RfManageResponse rfManageResponse;
    public EntryList entryList;
    public DataRecord dataRecord;

    public ResponseFrame() {
    }

    /**
     * 2 cmdId, 1 type, 1 status. A body follows only with status 0 or 6: types 3 and 0x11 carry a
     * 4-byte token; 0x0F the token, 1 complete flag and 8 card number bytes; with status 0, type 5
     * a count byte and per password 1 number and 1 remaining uses (0xff: no limit), and type 0x10
     * a count byte and per card 1 index, 4 start and 4 end in epoch seconds. Type 0x0C has none.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        responseType = buffer.get();
        status = buffer.get();
        // Any other status stops here, leaving token at 0 and every body null.
        if (status != 0 && status != 6) {
            return this;
        }
        switch (responseType) {
            case ProtocolConstants.TYPE_SET_PASSWORD:
                token = buffer.getInt();
                break;
            case ProtocolConstants.TYPE_ADD_RF_CARD:
                token = buffer.getInt();
                rfAddResponse = new RfAddResponse();
                // The token is copied into the nested object as well, so both token fields hold
                // the same value.
                rfAddResponse.token = token;
                rfAddResponse.completeFlag = buffer.get();
                rfAddResponse.cardNo = new byte[8];
                buffer.get(rfAddResponse.cardNo);
                break;
            case ProtocolConstants.TYPE_MANAGE_RF_CARD:
                token = buffer.getInt();
                rfManageResponse = new RfManageResponse();
                rfManageResponse.token = token;
                break;
            case ProtocolConstants.TYPE_QUERY_PASSWORDS:
                // With status 6 the query types carry no list, so entryList stays null.
                if (status == 0) {
                    entryList = new EntryList();
                    // count is unsigned, so there can be up to 255 entries. Each entry takes two
                    // bytes, so a count of 3 needs 6 bytes after it.
                    int count = buffer.get() & 0xff;
                    for (int i = 0; i < count; i++) {
                        Entry entry = new Entry();
                        entry.type = buffer.get();
                        entry.length = buffer.get() & 0xff;
                        entryList.entries.add(entry);
                    }
                }
                break;
            case ProtocolConstants.TYPE_QUERY_RF_CARDS:
                if (status == 0) {
                    dataRecord = new DataRecord();
                    // Each card record takes 9 bytes, so a count of 2 needs 18 more bytes or
                    // getInt throws BufferUnderflowException.
                    int count = buffer.get() & 0xff;
                    for (int i = 0; i < count; i++) {
                        Record record = new Record();
                        record.id = buffer.get();
                        record.data = buffer.getInt();
                        record.flag = buffer.getInt();
                        dataRecord.entries.add(record);
                    }
                }
                break;
            // Types not listed, TYPE_SET_MUTE among them, read no body.
            default:
                break;
        }
        return this;
    }

    /**
     * Filled only for TYPE_ADD_RF_CARD; cardNo holds the 8 raw bytes as received.
     */
    public static class RfAddResponse {
        public int token;
        public byte completeFlag;
        public byte[] cardNo;
    }

    public static class RfManageResponse {
        public int token;
    }

    /**
     * Passwords: type is the password number, length the remaining uses.
     */
    public static class EntryList {
        /**
         * The list starts empty, so a count of 0 gives an empty list rather than null.
         */
        public List<Entry> entries = new ArrayList<>();
    }

    public static class Entry {
        public byte type;
        public int length;
    }

    /**
     * RF cards: id is the card index, data the start and flag the end time.
     */
    public static class DataRecord {
        public List<Record> entries = new ArrayList<>();
    }

    public static class Record {
        public byte id;
        public int data;
        public int flag;
    }
}
