/*
 * Turns a failed BLE write of a SecureFrame into a status packet for the LockCommandManager
 * singleton, so listeners learn of the failure; successful writes are only logged.
 */
package app.apartment.ble.callback;

import app.apartment.ble.message.BasePacket;
import app.apartment.ble.message.SecureFrame;
import app.apartment.ble.message.SimplePingFrame;
import app.apartment.ble.session.LockCommandManager;
import app.util.LogUtils;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;

public class WriteCallback extends BleWriteCallback {

    public SecureFrame packet;

    public WriteCallback(SecureFrame packet) {
        this.packet = packet;
    }

    @Override
    public void onWriteFailure(BleException exception) {
        LogUtils.debug("write fail " + exception.getDescription());
        // The failure packet carries the request's command id, so it can be matched to its
        // request, and status -101, which differs from the -80 the reply timeout uses.
        BasePacket msg = new SimplePingFrame();
        msg.setCmdId(packet.getRequestCmdId());
        msg.setStatus((byte) -101);
        LockCommandManager.getInstance().dispatch(msg);
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        LogUtils.debug("write success current:" + current + ",total:" + total);
    }
}
