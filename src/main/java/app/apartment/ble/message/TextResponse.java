package app.apartment.ble.message;

import app.util.HexUtils;

import java.nio.ByteBuffer;

public class TextResponse extends BasePacket {
    public String text;

    public TextResponse() {
    }

    /**
     * status is read before the text. On a non-zero status no text is read, and text keeps its
     * previous value, which is null on a fresh object. Success needs 23 bytes.
     */
    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        if (status == 0) {
            byte[] bytes = new byte[20];
            buffer.get(bytes);
            text = HexUtils.bytesToString(bytes);
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
