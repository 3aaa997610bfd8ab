/*
 * Reads an 8-byte big-endian reply into this object: 2 cmdId, 4 token, 1 status and 1 power.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * 开锁响应包
 */

public class OpenLockResponse extends BasePacket {
    public int token;
    public byte power;

    public OpenLockResponse() {
    }

    @Override
    public BasePacket parse(byte[] data) {
        // Fields are filled in place, and parse returns this same object.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        cmdId = buffer.getShort();
        token = buffer.getInt();
        status = buffer.get();
        // power is the eighth byte, so a 7-byte reply throws BufferUnderflowException after cmdId,
        // token and status are already set.
        power = buffer.get();
        return this;
    }

    public byte getPower() {
        return power;
    }

    public int getToken() {
        return token;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public void setToken(int token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "OpenLockResponse{token=" + token + ", power=" + power + ", cmdID=" + cmdId + ", status=" + status + "}";
    }
}
