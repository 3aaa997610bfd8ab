/*
 * Contract for sending decoded packets to registered listeners, with add and remove registration.
 */
package app.apartment.ble.callback;

import app.apartment.ble.message.BasePacket;

public interface PacketDispatcher {

    public void addListener(PacketListener listener);

    public void removeListener(PacketListener listener);

    public void dispatch(BasePacket packet);

}
