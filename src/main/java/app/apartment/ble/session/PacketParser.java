/*
 * Turns the decrypted payload of a reassembled reply into a typed response object and publishes it
 * through the LockCommandManager singleton. The first two payload bytes form a big-endian command
 * id. When that id equals the outstanding request's command id, the request is marked answered and
 * its reply timeout is cancelled before the dispatch. Each known id maps to one response class
 * that parses the whole payload, and any unknown id produces a named frame instead.
 */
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
import app.apartment.ble.message.ProtocolConstants;
import app.apartment.ble.message.ResponseFrame;
import app.apartment.ble.message.SecureFrame;
import app.apartment.ble.message.TextResponse;
import app.apartment.ble.message.TimeSyncMessage;
import app.apartment.ble.message.UnlockMessage;
import app.util.LogUtils;

import com.obtetec.libprotocol.utils.CryptoUtils;

public class PacketParser {

    /**
     * BleSession calls this with its timeout handler and current request each time a frame is
     * complete; the request may be unrelated to this payload.
     */
    public void parsePayload(Handler timeoutHandler, SecureFrame packet, byte[] data) {
        // A payload under two bytes cannot hold a command id, so it is dropped without dispatching
        // anything and the reply timer keeps running.
        if (data == null || data.length < 2) {
            LogUtils.error("receive payload too short");
            return;
        }
        // The high byte keeps its sign and the low byte is masked. For example, bytes 0x01 and
        // 0x82 give 0x0182 = 386, and a high byte of 0x80 gives a negative id.
        short cmdId = (short) (data[0] << 8 | (data[1] & 0xFF));
        LogUtils.debug("start parse payload cmd " + cmdId);
        LogUtils.debug("receive packet payload is " + CryptoUtils.byte2HexStr(data));
        // Only a reply carrying the request's command id clears the request: the zero timestamp
        // makes an already queued TIMEOUT_PACKET do nothing, and removeMessages cancels a pending
        // one. Packets with any other id leave the timer running.
        if (packet.getRequestCmdId() == cmdId) {
            packet.setTimestamp(0L);
            timeoutHandler.removeMessages(BleSession.TIMEOUT_PACKET);
        }
        // dispatch the payload by its command id
        switch (cmdId) {
            // Each case builds a new frame from the whole payload, including the command id bytes.
            case ProtocolConstants.CMD_ADD_USER:
                AddUserResponse addUserResponse = new AddUserResponse();
                addUserResponse.parse(data);
                // Dispatch comes after the timeout state above is updated, so listeners only see
                // the reply once its request counts as answered.
                LockCommandManager.getInstance().dispatch(addUserResponse);
                break;
            case ProtocolConstants.CMD_DELETE_USER:
                DeleteUserResponse deleteUserResponse = new DeleteUserResponse();
                deleteUserResponse.parse(data);
                LockCommandManager.getInstance().dispatch(deleteUserResponse);
                break;
            case ProtocolConstants.CMD_RESET_LOCK:
                UnlockMessage resetResponse = new UnlockMessage();
                resetResponse.parse(data);
                LockCommandManager.getInstance().dispatch(resetResponse);
                break;
            case ProtocolConstants.CMD_OPEN_DOOR:
                OpenLockResponse openDoorResponse = new OpenLockResponse();
                openDoorResponse.parse(data);
                LockCommandManager.getInstance().dispatch(openDoorResponse);
                break;
            case ProtocolConstants.CMD_READ_LOCK_USER:
                LockUserResponse lockUserResponse = new LockUserResponse();
                lockUserResponse.parse(data);
                LockCommandManager.getInstance().dispatch(lockUserResponse);
                break;
            case ProtocolConstants.CMD_LOCK_SETTING:
                // Setting replies are parsed as a plain ResponseFrame, not as a class of their
                // own.
                ResponseFrame commandResponse = new ResponseFrame();
                commandResponse.parse(data);
                LockCommandManager.getInstance().dispatch(commandResponse);
                break;
            case ProtocolConstants.CMD_READ_BLUE_KEY:
                TextResponse blueKeyResponse = new TextResponse();
                blueKeyResponse.parse(data);
                LockCommandManager.getInstance().dispatch(blueKeyResponse);
                break;
            case ProtocolConstants.CMD_BIND_BLUE_KEY:
                CounterResponse bindBlueKeyResponse = new CounterResponse();
                bindBlueKeyResponse.parse(data);
                LockCommandManager.getInstance().dispatch(bindBlueKeyResponse);
                break;
            case ProtocolConstants.CMD_RECORDS_NOTICE:
                FirmwareMessage recordsNotice = new FirmwareMessage();
                recordsNotice.parse(data);
                LockCommandManager.getInstance().dispatch(recordsNotice);
                break;
            case ProtocolConstants.CMD_READ_OPEN_RECORDS:
                TimeSyncMessage openRecordsResponse = new TimeSyncMessage();
                openRecordsResponse.parse(data);
                LockCommandManager.getInstance().dispatch(openRecordsResponse);
                break;
            case ProtocolConstants.CMD_GET_PUBLIC_KEY:
                LogMessage publicKeyResponse = new LogMessage();
                publicKeyResponse.parse(data);
                LockCommandManager.getInstance().dispatch(publicKeyResponse);
                break;
            case ProtocolConstants.CMD_GET_PRIVATE_KEY:
                PrivateKeyResponse privateKeyResponse = new PrivateKeyResponse();
                privateKeyResponse.parse(data);
                LockCommandManager.getInstance().dispatch(privateKeyResponse);
                break;
            case ProtocolConstants.CMD_READ_LOCK_INFO:
                LockInfoResponse lockInfoResponse = new LockInfoResponse();
                lockInfoResponse.parse(data);
                LockCommandManager.getInstance().dispatch(lockInfoResponse);
                break;
            case ProtocolConstants.CMD_FIRMWARE_START:
                IndexFrame firmwareStartResponse = new IndexFrame();
                firmwareStartResponse.parse(data);
                LockCommandManager.getInstance().dispatch(firmwareStartResponse);
                break;
            case ProtocolConstants.CMD_FIRMWARE_DATA:
                FirmwareDataResponse firmwareDataResponse = new FirmwareDataResponse();
                firmwareDataResponse.parse(data);
                LockCommandManager.getInstance().dispatch(firmwareDataResponse);
                break;
            default:
                // An unknown id is still reported: listeners get a named frame with this text
                // instead of the payload. If the id matched the request, the timer has already
                // been cleared.
                LockCommandManager.getInstance().dispatch(NamedFrame.create("receive unknown cmd"));
                break;
        }

    }
}
