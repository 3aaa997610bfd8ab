/*
 * Parses the lock-info reply. cmdId and status are always read; on status 0 the version, power,
 * NB-IoT fields, the two 16-byte identifiers, seven counters and the lock time follow in wire
 * order. On any other status the payload fields keep their defaults, zero or null.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Reply to command 0x300a (read lock info). Counts are unsigned 16-bit on the wire.
 */
public class LockInfoResponse extends BasePacket {
    /**
     * Firmware version, one byte per part: 0x01020304 is 1.2.3.4.
     */
    public int fileSize;
    /**
     * power keeps the sign of its byte, so raw values above 127 read as negative.
     */
    public byte power;
    public int nbStat;
    public int nbSignal;
    /**
     * NUL-terminated texts, 16 bytes each.
     */
    public byte[] imei;
    public byte[] imsi;
    public int appUserCount;
    public int blackListCount;
    public int bleKeyCount;
    public int remainCount;
    public int notUploadCount;
    public int pwdCount;
    public int fingerprintCount;
    /**
     * The lock's clock in epoch seconds.
     */
    public int lockTime;

    public LockInfoResponse() {
    }

    /**
     * status comes right after cmdId; the rest is read only on status 0. Success needs 60 bytes:
     * 2 cmdId, 1 status, 4 version, 1 power, 1 NB state, 1 NB signal (signed), 16 IMEI, 16 IMSI,
     * 7 x 2 counts and 4 lock time.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        if (status == 0) {
            fileSize = buffer.getInt();
            power = buffer.get();
            // nbStat is masked to 0..255, while nbSignal keeps the sign of its byte, so 0xB5
            // becomes -75.
            nbStat = buffer.get() & 0xff;
            nbSignal = buffer.get();
            imei = new byte[16];
            buffer.get(imei);
            imsi = new byte[16];
            buffer.get(imsi);
            // Masking with 0xffff keeps counts above 32767 positive: 0xFFFF reads as 65535, not
            // -1.
            appUserCount = buffer.getShort() & 0xffff;
            blackListCount = buffer.getShort() & 0xffff;
            bleKeyCount = buffer.getShort() & 0xffff;
            remainCount = buffer.getShort() & 0xffff;
            notUploadCount = buffer.getShort() & 0xffff;
            pwdCount = buffer.getShort() & 0xffff;
            fingerprintCount = buffer.getShort() & 0xffff;
            lockTime = buffer.getInt();
        }
        return this;
    }
}
