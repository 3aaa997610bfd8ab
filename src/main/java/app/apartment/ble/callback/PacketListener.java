/*
 * Callback that receives each packet a dispatcher sends out.
 */
package app.apartment.ble.callback;

import app.apartment.ble.message.BasePacket;

public interface PacketListener {

    void onPacket(BasePacket packet);

}
