/*
 * Represents a reply with an unknown command id by a name and a negative status, both set by
 * create. It has no parsing of its own.
 */
package app.apartment.ble.message;

/**
 * Local frame for a reply whose command id PacketParser does not know.
 */
public class NamedFrame extends BasePacket {
    public String name;

    public NamedFrame() {
    }

    /**
     * status is -1, so a listener never takes the frame for success.
     */
    public static NamedFrame create(String name) {
        NamedFrame frame = new NamedFrame();
        frame.name = name;
        frame.status = -1;
        return frame;
    }
}
