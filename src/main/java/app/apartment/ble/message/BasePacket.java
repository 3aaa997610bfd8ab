/*
 * Base of every packet here. It holds the command id and status byte. Requests override toBytes
 * and responses override parse; both defaults return null.
 */
package app.apartment.ble.message;

public abstract class BasePacket {
    public short cmdId;
    public byte status;

    public short getCmdId() {
        return cmdId;
    }

    public byte getStatus() {
        return status;
    }

    public void setCmdId(short cmdId) {
        this.cmdId = cmdId;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * Responses fill their fields in place and return this object.
     */
    public BasePacket parse(byte[] bytes) {
        return null;
    }

    public byte[] toBytes() {
        return null;
    }
}
