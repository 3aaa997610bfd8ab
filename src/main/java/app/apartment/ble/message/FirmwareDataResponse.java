/*
 * Parses the firmware-chunk acknowledgement by reading cmdId and then the status byte. Any bytes
 * after the third are ignored.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Reply to command 0x300c (firmware data chunk): 2 cmdId and 1 status.
 */
public class FirmwareDataResponse extends BasePacket {

    public FirmwareDataResponse() {
    }

    @Override
    public BasePacket parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        status = buffer.get();
        return this;
    }
}
