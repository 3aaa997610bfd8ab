package app.apartment.ble.message;

import app.util.HexUtils;

import java.nio.ByteBuffer;

public class TextResponse extends BasePacket {
    public String blueKeyId;

    public TextResponse() {
    }

    /**
     * status is read before the blueKeyId. On a non-zero status no blueKeyId is read, and blueKeyId
     * keeps its previous value, which is null on a fresh object. Success needs 23 bytes.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        if (status == 0) {
            byte[] bytes = new byte[20];
            buffer.get(bytes);
            blueKeyId = HexUtils.bytesToString(bytes);
        }
        return this;
    }

    public String getBlueKeyId() {
        return blueKeyId;
    }

    public void setBlueKeyId(String blueKeyId) {
        this.blueKeyId = blueKeyId;
    }
}
