/*
 * Frames a packet payload for sending and unpacks a received frame. encode may encrypt the
 * payload, then writes magic, version, messageType, encryptMode, a length header, the payload and
 * a CRC-16 over all the bytes before it. decode reads the same layout back into these fields and
 * decrypts by the low 4 bits of encryptMode, using key or hexKey, which must be set beforehand. A
 * frame that has not fully arrived only gets a buffer sized to hold it.
 */
package app.apartment.ble.message;

import android.text.TextUtils;

import app.util.Crc16Utils;
import app.util.LogUtils;

import com.obtetec.libprotocol.utils.CryptoUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SecureFrame {
    /**
     * Written as the first int of each encoded frame. decode replaces it with the value the
     * received frame carries.
     */
    public int magic = 0xef01ee02;
    public byte version = 1;
    public short messageType = 1;
    public int header;
    public byte[] payload;
    public short checksum;
    public short requestCmdId;
    /**
     * The default 0x13 is cipher mode 3 with the 0x10 bit set.
     */
    public byte encryptMode = 0x13;
    public int index;
    public long timestamp;
    public String key;
    public String hexKey;
    /**
     * Set only by allocateBuffer when decode meets an incomplete frame. encode builds its own
     * local buffer.
     */
    public ByteBuffer buffer;
    public int position;
    public int readTimeout = 3000;
    public int writeTimeout = 5000;
    /**
     * decode sets this to the whole frame size: 14 fixed bytes plus the stored payload length.
     */
    public int bufferSize;

    public SecureFrame() {
    }

    private void allocateBuffer() {
        buffer = ByteBuffer.allocate(bufferSize);
    }

    public void setMessageType(short messageType) {
        this.messageType = messageType;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public void setEncryptMode(byte mode) {
        // OR-ing in 0x10 keeps the high nibble set, and only the low 4 bits choose the cipher;
        // mode 2 becomes 0x12.
        encryptMode = (byte) (mode | 0x10);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte[] encode() {
        LogUtils.debug("明文长度 " + payload.length);
        // The plain length is taken before encryption replaces payload, because the header needs
        // both lengths.
        int plainLength = payload.length;
        int length = plainLength;
        // 低4位为加密方式
        switch (encryptMode & 0x0f) {
            // Low nibbles other than 1 to 3 leave the payload unchanged, so both halves of the
            // header are equal.
            case 0:
                break;
            case 1:
                // payload is replaced by its encrypted form, so calling encode twice would encrypt
                // it twice.
                payload = CryptoUtils.aesEnc(payload, payload.length, CryptoUtils.c);
                length = payload.length;
                break;
            case 2:
                // Mode 2 uses key's platform-charset bytes and throws NullPointerException if key
                // is unset. Mode 3 uses bytes parsed from hexKey.
                payload = CryptoUtils.sm4Enc(payload, payload.length, key.getBytes());
                length = payload.length;
                break;
            case 3:
                payload = CryptoUtils.sm4Enc(payload, payload.length, CryptoUtils.hexStr2Byte(hexKey));
                length = payload.length;
                break;
        }

        // 高16位为密文长度，低16位为明文长度
        header = length << 16 | plainLength;
        // 14 = 4 magic + 1 version + 2 messageType + 1 encryptMode + 4 header + 2 checksum, so a
        // 16-byte encrypted payload gives a 30-byte frame.
        ByteBuffer buffer = ByteBuffer.allocate(14 + length);
        buffer.putInt(magic);
        buffer.put(version);
        buffer.putShort(messageType);
        buffer.put(encryptMode);
        buffer.putInt(header);
        buffer.put(payload);
        // The CRC covers the first 12 + length bytes, everything except the checksum itself.
        checksum = (short) (Crc16Utils.crc16(buffer.array(), 12 + length) & 0xffff);
        buffer.putShort(checksum);
        return buffer.array();
    }

    public SecureFrame decode(ByteBuffer buffer) {
        ((Buffer) buffer).position(0);
        magic = buffer.getInt();
        version = buffer.get();
        messageType = buffer.getShort();
        encryptMode = buffer.get();
        header = buffer.getInt();
        // Only the high 16 bits size the read. A header of 0x00200010 gives 32 bytes and
        // bufferSize 46.
        int dataLength = (header >> 16) & 0xffff;
        bufferSize = 14 + dataLength;
        // If the payload and its 2 checksum bytes have not all arrived, only buffer is allocated,
        // and payload and checksum keep their earlier values.
        if (buffer.remaining() < dataLength + 2) {
            allocateBuffer();
        } else {
            payload = new byte[dataLength];
            buffer.get(payload);
            switch (encryptMode & 0x0f) {
                case 0:
                    break;
                case 1:
                    payload = CryptoUtils.aesDec(payload, payload.length, CryptoUtils.c);
                    break;
                case 2:
                    payload = CryptoUtils.sm4Dec(payload, payload.length, key.getBytes());
                    break;
                case 3:
                    // With a null or empty hexKey, mode 3 keeps the payload exactly as received.
                    if (!TextUtils.isEmpty(hexKey)) {
                        payload = CryptoUtils.sm4Dec(payload, payload.length, CryptoUtils.hexStr2Byte(hexKey));
                    }
                    break;
            }
            // The checksum is only stored here.
            checksum = buffer.getShort();
        }
        return this;
    }

    public SecureFrame decodeBytes(byte[] data) {
        return decode(ByteBuffer.wrap(data));
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public short getRequestCmdId() {
        return requestCmdId;
    }

    public short getChecksum() {
        return checksum;
    }

    public int getMagic() {
        return magic;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public short getMessageType() {
        return messageType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPosition() {
        return position;
    }

    public int getHeader() {
        return header;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public byte getEncryptMode() {
        return encryptMode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }

    public byte getVersion() {
        return version;
    }

    /**
     * version becomes 0, not its default of 1. key, hexKey, encryptMode and magic are kept.
     */
    public void reset() {
        version = 0;
        bufferSize = 0;
        payload = null;
        position = 0;
        index = 0;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setRequestCmdId(short requestCmdId) {
        this.requestCmdId = requestCmdId;
    }

    public void setHexKey(String hexKey) {
        this.hexKey = hexKey;
    }

    public void setChecksum(short checksum) {
        this.checksum = checksum;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

}
