package app.apartment.ble.session;

import android.os.Handler;

import app.apartment.ble.message.AddUserResponse;
import app.apartment.ble.message.CounterResponse;
import app.apartment.ble.message.DeleteUserResponse;
import app.apartment.ble.message.FirmwareDataResponse;
import app.apartment.ble.message.FirmwareMessage;
import app.apartment.ble.message.IndexFrame;
import app.apartment.ble.message.LockInfoResponse;
import app.apartment.ble.message.LockUserResponse;
import app.apartment.ble.message.LogMessage;
import app.apartment.ble.message.NamedFrame;
import app.apartment.ble.message.OpenLockResponse;
import app.apartment.ble.message.PrivateKeyResponse;
import app.apartment.ble.message.ResponseFrame;
import app.apartment.ble.message.SecureFrame;
import app.apartment.ble.message.TextResponse;
import app.apartment.ble.message.TimeSyncMessage;
import app.apartment.ble.message.UnlockMessage;
import app.util.LogUtils;

import com.obtetec.libprotocol.utils.CryptoUtils;

/**
 * Turns a reassembled frame payload into a typed frame and dispatches it through
 * LockCommandManager.
 */
public class PacketParser {

    /**
     * packet is the last request sent. A reply carrying the same command id ends that request's
     * wait.
     */
    public void parsePayload(Handler timeoutHandler, SecureFrame packet, byte[] data) {
        // Payloads without the two-byte command id are dropped and nothing is dispatched, so the
        // request's timeout still fires.
        if (data == null || data.length < 2) {
            LogUtils.error("receive payload too short");
            return;
        }
        // Reads the command id big-endian from the first two bytes. For example, 0x30 0x01 gives
        // 12289. The cast keeps only the low 16 bits, so 0xFF 0xFF gives -1.
        short cmdId = (short) (data[0] << 8 | (data[1] & 0xFF));
        LogUtils.debug("start parse payload cmd " + cmdId);
        LogUtils.debug("receive packet payload is " + CryptoUtils.byte2HexStr(data));
        // Only the packet timeout is cancelled. The disconnect timer keeps running until the next
        // send.
        if (packet.getExtra() == cmdId) {
            // With the timestamp at zero, TimeoutHandler skips the timeout report.
            packet.setTimestamp(0L);
            timeoutHandler.removeMessages(BleSession.TIMEOUT_PACKET);
        }
        // dispatch the payload by its command id
        switch (cmdId) {
            // Each case builds a new frame from the whole payload, including the command id bytes.
            // The ids are 0x30xx values written in decimal; for example, 12289 is 0x3001.
            case 12289:
                AddUserResponse response = new AddUserResponse();
                response.parse(data);
                LockCommandManager.getInstance().dispatch(response);
                break;
            case 12290:
                DeleteUserResponse lock = new DeleteUserResponse();
                lock.parse(data);
                LockCommandManager.getInstance().dispatch(lock);
                break;
            case 12292:
                UnlockMessage statusFrame = new UnlockMessage();
                statusFrame.parse(data);
                LockCommandManager.getInstance().dispatch(statusFrame);
                break;
            case 12293:
                OpenLockResponse info = new OpenLockResponse();
                info.parse(data);
                LockCommandManager.getInstance().dispatch(info);
                break;
            case 12295:
                LockUserResponse count = new LockUserResponse();
                count.parse(data);
                LockCommandManager.getInstance().dispatch(count);
                break;
            case 12336:
                ResponseFrame unlock = new ResponseFrame();
                unlock.parse(data);
                LockCommandManager.getInstance().dispatch(unlock);
                break;
            case 12304:
                TextResponse result = new TextResponse();
                result.parse(data);
                LockCommandManager.getInstance().dispatch(result);
                break;
            case 12305:
                CounterResponse cards = new CounterResponse();
                cards.parse(data);
                LockCommandManager.getInstance().dispatch(cards);
                break;
            case 12320:
                FirmwareMessage setting = new FirmwareMessage();
                setting.parse(data);
                LockCommandManager.getInstance().dispatch(setting);
                break;
            case 12321:
                TimeSyncMessage timeSync = new TimeSyncMessage();
                timeSync.parse(data);
                LockCommandManager.getInstance().dispatch(timeSync);
                break;
            case 12432:
                LogMessage firmware = new LogMessage();
                firmware.parse(data);
                LockCommandManager.getInstance().dispatch(firmware);
                break;
            case 12433:
                PrivateKeyResponse version = new PrivateKeyResponse();
                version.parse(data);
                LockCommandManager.getInstance().dispatch(version);
                break;
            case 12298:
                LockInfoResponse log = new LockInfoResponse();
                log.parse(data);
                LockCommandManager.getInstance().dispatch(log);
                break;
            case 12299:
                IndexFrame temporary = new IndexFrame();
                temporary.parse(data);
                LockCommandManager.getInstance().dispatch(temporary);
                break;
            case 12300:
                FirmwareDataResponse counts = new FirmwareDataResponse();
                counts.parse(data);
                LockCommandManager.getInstance().dispatch(counts);
                break;
            // Unmatched ids still reach listeners as a named frame instead of being dropped.
            default:
                LockCommandManager.getInstance().dispatch(NamedFrame.create("receive unknown cmd"));
                break;
        }

    }
}
