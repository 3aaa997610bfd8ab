/*
 * Wraps an error message in a packet; fromMessage sets both the text and the negative status that
 * marks it as failed.
 */
package app.apartment.ble.message;

/**
 * Local frame for an exception raised while building or sending a command. It never comes from
 * the lock.
 */
public class ErrorPacket extends BasePacket {
    /**
     * The message is stored as given; null stays null.
     */
    public String text;

    public ErrorPacket() {
    }

    /**
     * status is -1, so a listener never takes the failure for success.
     */
    public static ErrorPacket fromMessage(String message) {
        ErrorPacket packet = new ErrorPacket();
        packet.text = message;
        packet.status = -1;
        return packet;
    }
}
