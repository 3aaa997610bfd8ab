/*
 * Parses the key reply. After cmdId and status, status 0 leads to reading two 16-byte keys into
 * one reused array, and each is turned into hex before the next read overwrites it. Any other
 * status leaves both strings null.
 */
package app.apartment.ble.message;

import com.obtetec.libprotocol.utils.CryptoUtils;

import java.nio.ByteBuffer;

/**
 * Reply to command 0x3091: the lock's comm key (the SM4 key of frame mode 3) and sign key (used
 * in the auth codes), 16 bytes each, kept as hex strings.
 */
public class PrivateKeyResponse extends BasePacket {
    public String commKey;
    public String signKey;

    public PrivateKeyResponse() {
    }

    /**
     * status comes right after cmdId; the keys are read only on status 0. Success needs 35 bytes.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        if (status == 0) {
            byte[] key = new byte[16];
            buffer.get(key);
            commKey = CryptoUtils.byte2HexStr(key);
            // Reusing key is harmless because commKey is already a String, so refilling the array
            // does not change it.
            buffer.get(key);
            signKey = CryptoUtils.byte2HexStr(key);
        }
        return this;
    }
}
