/*
 * Reads a 47-byte device reply into this object: 2 cmdId, 40 name bytes, 4 deviceId and 1 status.
 */
package app.apartment.ble.message;

import app.lock.ByteArrayUtils;

import java.nio.ByteBuffer;

public class DeviceInfoResponse extends BasePacket {
    public String deviceName;
    public int deviceId;

    public DeviceInfoResponse() {
    }

    @Override
    public BasePacket parse(byte[] data) {
        // ByteBuffer.wrap reads big-endian, so deviceId is taken high byte first. A shorter reply
        // throws BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        // The name field is always 40 bytes wide, so deviceId always starts at offset 42.
        byte[] bytes = new byte[40];
        buffer.get(bytes);
        deviceName = ByteArrayUtils.Companion.decodeNullTerminated(bytes);
        deviceId = buffer.getInt();
        status = buffer.get();
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
