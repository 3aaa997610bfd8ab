/*
 * Holds only the inherited cmdId and status, with no parsing or serialization of its own.
 */
package app.apartment.ble.message;

/**
 * Local frame: writing the command in cmdId failed (WriteCallback sets status -101).
 */
public class SimplePingFrame extends BasePacket {

    public SimplePingFrame() {
    }
}
