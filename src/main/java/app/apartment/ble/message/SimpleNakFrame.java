/*
 * Adds nothing to BasePacket; cmdId and status are set by whoever creates it.
 */
package app.apartment.ble.message;

/**
 * Local frame: the command in cmdId got no reply in time (BleSession sets status -80).
 */
public class SimpleNakFrame extends BasePacket {

    public SimpleNakFrame() {
    }
}
