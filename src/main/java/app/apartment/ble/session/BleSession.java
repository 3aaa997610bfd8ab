/*
 * Holds one BLE link's device, UUIDs, keys and request state, sends encrypted frames, and
 * reassembles notified replies. sendPacket gives each SecureFrame the keys, a message id one above
 * the last and a send time, stores it as the current request in the shared Session, writes it and
 * restarts two timers. subscribe registers a notify callback that stitches chunks into the
 * Session's response frame and, once the frame is complete, hands its payload and the current
 * request to PacketParser. TimeoutHandler runs those timers on the main looper. The device, UUID
 * and key setters should be called before subscribe or sendPacket.
 */
package app.apartment.ble.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.apartment.ble.callback.WriteCallback;
import app.apartment.ble.message.SecureFrame;
import app.apartment.ble.message.Session;
import app.apartment.ble.message.SimpleNakFrame;
import app.util.LogUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.nio.ByteBuffer;

public class BleSession {

    /**
     * Message codes for the two timers: every send re-arms both, and PacketParser removes
     * TIMEOUT_PACKET when a reply with the matching command id arrives.
     */
    public static final int TIMEOUT_PACKET = 0, TIMEOUT_DISCONNECT = 1;

    /**
     * Shared with timeoutHandler: it holds the last message id, the outstanding request and the
     * response frame under reassembly.
     */
    public Session state = new Session();
    public PacketParser parser = new PacketParser();
    public Handler timeoutHandler = new TimeoutHandler(state);

    public BleDevice device;
    public String serviceUuid;
    public String writeUuid;
    public String notifyUuid;

    public String key;
    public String hexKey;

    /**
     * Stops only the idle disconnect timer; a pending reply timeout can still fire.
     */
    public void cancelDisconnectTimer() {
        timeoutHandler.removeMessages(TIMEOUT_DISCONNECT);
    }

    public BleDevice getDevice() {
        return device;
    }

    public String getWriteUuid() {
        return writeUuid;
    }

    public String getNotifyUuid() {
        return notifyUuid;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void sendPacket(SecureFrame packet) {
        packet.setKey(key);
        packet.setHexKey(hexKey);
        // Message ids rise by one per send and are kept in the Session; after 41 the next frame
        // gets 42, and the short cast wraps 32767 to -32768.
        short mid = (short) (state.getState() + 1);
        state.setState(mid);
        packet.setMessageType(mid);
        // TimeoutHandler checks this timestamp, and PacketParser sets it to zero on a matching
        // reply so that a late timeout does nothing.
        packet.setTimestamp(System.currentTimeMillis());
        // Stored before the write so that replies and the timeout handler are matched against this
        // frame.
        state.setRequest(packet);
        byte[] data = packet.encode();
        LogUtils.debug("send packet size " + data.length + ",mid is " + packet.getMessageType() + ",packet time is " + packet.getTimestamp());
        BleManager.getInstance().write(device, serviceUuid, writeUuid, data, new WriteCallback(packet));
        // Re-arming replaces the timers of the previous send: the reply timeout uses the frame's
        // read timeout and the idle disconnect uses its write timeout, both in milliseconds.
        timeoutHandler.removeMessages(TIMEOUT_PACKET);
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_PACKET, packet.getReadTimeout());
        timeoutHandler.removeMessages(TIMEOUT_DISCONNECT);
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_DISCONNECT, packet.getWriteTimeout());
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public void setWriteUuid(String writeUuid) {
        this.writeUuid = writeUuid;
    }

    public void setNotifyUuid(String notifyUuid) {
        this.notifyUuid = notifyUuid;
    }

    public void setHexKey(String hexKey) {
        this.hexKey = hexKey;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public void unsubscribe() {
        BleManager.getInstance().stopNotify(device, serviceUuid, notifyUuid);
    }

    public void subscribe() {
        BleManager.getInstance().notify(device,serviceUuid, notifyUuid, new BleNotifyCallback() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (null == data || data.length <= 0) {
                    return;
                }
                LogUtils.debug("receive message data " + data.length);

                ByteBuffer buffer = ByteBuffer.wrap(data);
                // Every chunk goes into the one response frame owned by the Session, so only one
                // reply can be reassembled at a time.
                SecureFrame packet = state.getResponse();
                // -285086206 marks the first chunk of a frame
                if (data.length == 20) {
                    int first = buffer.getInt();
                    if (first == -285086206) {
                        LogUtils.debug("receive message " + buffer.getShort(5) + ", data length is " + data.length);
                        packet.reset();
                        // The index counts the bytes received so far, and a start chunk counts in
                        // full: a 20-byte start chunk sets it to 20.
                        packet.setIndex(data.length);
                        packet.setKey(key);
                        packet.setHexKey(hexKey);
                        packet.decode(buffer);
                    }
                    // If decoding the start chunk already gives a size equal to the index, the
                    // whole frame arrived in one chunk and is parsed at once.
                    if (packet.getBufferSize() == packet.getIndex()) {
                        parser.parsePayload(timeoutHandler, state.getRequest(), packet.getPayload());
                    } else {
                        // A chunk larger than the space left in the frame buffer drops the whole
                        // frame instead of overflowing it.
                        if (packet.getBuffer().remaining() < data.length) {
                            LogUtils.error("frame chunk exceeds frame size, dropping frame");
                            packet.reset();
                            return;
                        }
                        packet.getBuffer().put(data);
                        // A start chunk was already counted when the index was set to its length,
                        // so only continuation chunks add to it.
                        if (first != -285086206) {
                            packet.setIndex(packet.getIndex() + data.length);
                        }
                        if (packet.getBufferSize() == packet.getIndex()) {
                            packet.setKey(key);
                            packet.setHexKey(hexKey);
                            // The complete buffer is decoded again so that the payload covers
                            // every chunk and not just the start chunk.
                            packet.decode(packet.getBuffer());
                            parser.parsePayload(timeoutHandler, state.getRequest(), packet.getPayload());
                        }
                    }
                } else if (data.length < 20) {
                    // A short chunk starts a frame only if it is longer than the 4-byte marker and
                    // begins with it; any other short chunk is treated as a middle or final chunk.
                    if (data.length > 4 && buffer.getInt() == -285086206) {
                        LogUtils.debug("receive message " + buffer.getShort(5) + ", data length is " + data.length);
                        packet.reset();
                        packet.setIndex(data.length);
                        packet.setKey(key);
                        packet.setHexKey(hexKey);
                        packet.decode(buffer);
                    }
                    LogUtils.debug("packet size " + packet.getBufferSize());
                    if (packet.getBufferSize() == packet.getIndex()) {
                        parser.parsePayload(timeoutHandler, state.getRequest(), packet.getPayload());
                    } else {
                        if (packet.getBuffer().remaining() < data.length) {
                            LogUtils.error("frame chunk exceeds frame size, dropping frame");
                            packet.reset();
                            return;
                        }
                        // Worked case: for a 50-byte frame, a 20-byte start chunk and a 20-byte
                        // middle chunk leave the position and index at 40, and a 10-byte tail
                        // brings both to 50, which completes the frame.
                        packet.getBuffer().put(data);
                        // A start chunk is already counted, so the index follows the buffer.
                        packet.setIndex(packet.getBuffer().position());
                        LogUtils.debug("toprocess " + packet.getIndex());
                        if (packet.getBufferSize() == packet.getIndex()) {
                            packet.setKey(key);
                            packet.setHexKey(hexKey);
                            packet.decode(packet.getBuffer());
                            LogUtils.debug("receive packet mid is " + packet.getMessageType());
                            parser.parsePayload(timeoutHandler, state.getRequest(), packet.getPayload());
                        }
                    }
                } else if (buffer.getInt() == -285086206) {
                    // A notification longer than 20 bytes is taken as a whole frame. It is decoded
                    // and parsed straight away without a reset or index update, but only if it
                    // begins with the marker; otherwise it is ignored.
                    packet.setKey(key);
                    packet.setHexKey(hexKey);
                    packet.decode(buffer);
                    LogUtils.debug("packet size is " + packet.getBufferSize());
                    parser.parsePayload(timeoutHandler, state.getRequest(), packet.getPayload());
                }
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                // The failure is only logged; nothing retries the subscription, so no replies will
                // be reassembled.
                LogUtils.debug("onNotifyFailure " + exception.getDescription());
            }

            @Override
            public void onNotifySuccess() {
                LogUtils.debug("onNotifySuccess");
            }
        });
    }

    /**
     * Runs on the main looper, so timer messages and the packets they dispatch are handled on the
     * main thread; it reads the same Session that the enclosing session writes.
     */
    public static class TimeoutHandler extends Handler {

        public Session state;

        public TimeoutHandler(Session state) {
            super(Looper.getMainLooper());
            this.state = state;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case TIMEOUT_PACKET:
                    // Takes the latest request, so a timeout always concerns the frame sent last.
                    SecureFrame packet = state.getRequest();
                    long now = System.currentTimeMillis();
                    LogUtils.debug("packet time is " + packet.getTimestamp() + ", now is " + now);
                    // A zero timestamp means the matching reply was already seen. Only version 1
                    // frames produce a timeout packet, with status -80; other versions produce
                    // nothing.
                    if (packet.getTimestamp() != 0L) {
                        if (packet.getVersion() == 1) {
                            SimpleNakFrame response = new SimpleNakFrame();
                            response.setCmdId(packet.getRequestCmdId());
                            response.setStatus((byte) -80);
                            LogUtils.error("receive packet timeout cmd is " + packet.getRequestCmdId());
                            LockCommandManager.getInstance().dispatch(response);
                        }
                    }
                    break;
                case TIMEOUT_DISCONNECT:
                    LogUtils.debug("auto disconnect");
                    // Disconnects every device the BLE manager holds, not only this session's
                    // device.
                    BleManager.getInstance().disconnectAllDevice();
                    break;
                default:
                    break;
            }
        }
    }
}
