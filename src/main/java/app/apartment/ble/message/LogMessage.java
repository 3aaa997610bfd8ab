/*
 * Parses the root-key reply. After cmdId and status, a status of 0 leads to reading 16 key bytes
 * and storing them as hex through CryptoUtils.byte2HexStr; otherwise rootKey stays null.
 */
package app.apartment.ble.message;

import com.obtetec.libprotocol.utils.CryptoUtils;

import java.nio.ByteBuffer;

/**
 * Reply to command 0x3090: the lock's 16-byte root key, kept as a hex string.
 */
public class LogMessage extends BasePacket {
    public String rootKey;

    public LogMessage() {
    }

    /**
     * status comes right after cmdId; the key is read only on status 0. Success needs 19 bytes.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        if (status == 0) {
            byte[] key = new byte[16];
            // Fewer than 16 bytes after status make get throw BufferUnderflowException.
            buffer.get(key);
            rootKey = CryptoUtils.byte2HexStr(key);
        }
        return this;
    }
}
