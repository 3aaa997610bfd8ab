/*
 * Parses one user-slot reply. cmdId and status come first; on status 0 the slot fields follow in
 * wire order, and the 20-byte user id is turned into a String by HexUtils.bytesToString. Any other
 * status leaves every slot field at its default.
 */
package app.apartment.ble.message;

import app.util.HexUtils;

import java.nio.ByteBuffer;

/**
 * Reply to command 0x3007: one user slot of the lock.
 */
public class LockUserResponse extends BasePacket {
    public int userNum;
    public short userIndex;
    public String userId;
    public byte role;
    public byte openMode;
    public int openCount;
    /**
     * Validity in epoch seconds.
     */
    public int startTime;
    public int expireTime;
    public byte enableFlag;

    public LockUserResponse() {
    }

    /**
     * status comes right after cmdId; the rest is read only on status 0. Success needs 40 bytes:
     * 2 cmdId, 1 status, 2 user count, 2 index, 20 userId, 1 role, 1 open mode, 2 open count,
     * 4 start, 4 expiry and 1 enable flag. Counts are unsigned.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        if (status == 0) {
            userNum = buffer.getShort() & 0xffff;
            // userIndex stays a signed short, unlike userNum, so an index above 32767 reads as
            // negative.
            userIndex = buffer.getShort();
            byte[] bytes = new byte[20];
            buffer.get(bytes);
            userId = HexUtils.bytesToString(bytes);
            role = buffer.get();
            openMode = buffer.get();
            // openCount is masked to 0..65535 in the same way as userNum.
            openCount = buffer.getShort() & 0xffff;
            startTime = buffer.getInt();
            expireTime = buffer.getInt();
            enableFlag = buffer.get();
        }
        return this;
    }
}
