/*
 * Sends commands to a BLE door lock through one shared BleSession and reports failures to
 * registered listeners. The command methods each fill one protocol packet with their arguments and
 * serialise it into a SecureFrame. Per command, they may also set an encryption mode, a frame
 * version or timeouts before calling sendPacket. discoverServices is the only method here that
 * gives the session its device, service and characteristic UUIDs and starts the subscription. The
 * key setters pass values into that same session. Listeners live in a set that is created lazily
 * and shared by every caller of dispatch, including each command's catch block.
 */
package app.apartment.ble.session;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import app.apartment.ble.callback.PacketDispatcher;
import app.apartment.ble.callback.PacketListener;
import app.apartment.ble.message.CardPermissionPacket;
import app.apartment.ble.message.CommandFrame;
import app.apartment.ble.message.ConfigFrame;
import app.apartment.ble.message.ConfigPacket;
import app.apartment.ble.message.DevicePacket;
import app.apartment.ble.message.ErrorPacket;
import app.apartment.ble.message.ExtendedPacket;
import app.apartment.ble.message.FingerprintPacket;
import app.apartment.ble.message.LockInfoPacket;
import app.apartment.ble.message.LongFrame;
import app.apartment.ble.message.NamePacket;
import app.apartment.ble.message.PrivateKeyPacket;
import app.apartment.ble.message.ProtocolConstants;
import app.apartment.ble.message.PublicKeyPacket;
import app.apartment.ble.message.SecureFrame;
import app.apartment.ble.message.DeleteUserPacket;
import app.apartment.ble.message.StatusPacket;
import app.apartment.ble.message.TimedFrame;
import app.apartment.ble.message.BasePacket;
import app.util.Crc16Utils;
import app.util.LogUtils;
import app.util.TimeUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.obtetec.libprotocol.utils.CryptoUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Every command method builds a payload, wraps it in a SecureFrame whose requestCmdId repeats the
 * payload's command id, and hands it to the single BleSession. No method throws: any exception
 * becomes an ErrorPacket sent to listeners instead.
 */
public class LockCommandManager implements PacketDispatcher {
    /**
     * Kept volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference to a manager whose fields are not yet visible.
     */
    public static volatile LockCommandManager instance;
    /**
     * Stays null until the first addListener call, and removeListener and dispatch treat null as
     * "no listeners". As a HashSet it keeps a listener once even if it is added twice, and it does
     * not preserve registration order.
     */
    public Set<PacketListener> listeners = null;

    /**
     * Created eagerly with the manager. Device, UUIDs, keys, subscription, timer and every
     * outgoing frame all go through this one session.
     */
    public BleSession connection = new BleSession();

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating a manager. Every catch block
     * in this class reports through this accessor rather than through this, so errors always reach
     * the singleton's listeners.
     */
    public static LockCommandManager getInstance() {
        if (instance == null) {
            synchronized (LockCommandManager.class) {
                if (instance == null) {
                    instance = new LockCommandManager();
                }
            }
        }
        return instance;
    }

    /**
     * This only stores the value as the session's mode-2 key. No frame is sent and the link is
     * untouched.
     */
    public void setLockIdKey(String lockId) {
        this.connection.setKey(lockId);
    }

    /**
     * This only stores the value as the session's mode-3 key. No frame is sent.
     */
    public void setCommKey(String commKey) {
        this.connection.setHexKey(commKey);
    }

    /**
     * The encryption mode, version and timeouts are left at the SecureFrame defaults, because none
     * of them is set here.
     */
    public void setMute(String lockId, String userId, byte muteFlag) {
        try {
            CommandFrame commandFrame = new CommandFrame();
            // setMute, setPassword, queryPassword, addRfCard, manageRfCard and queryRfCard all
            // share command id 0x3030. They differ only in which CommandFrame
            // setup method fills the body.
            commandFrame.setCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            commandFrame.setupMute(lockId, userId, muteFlag);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            // toBytes runs only after cmdId and the mute body are set, so the serialised payload
            // includes them.
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            // e.getMessage() can be null, for example for a NullPointerException, and it is passed
            // to ErrorPacket.fromMessage unchanged.
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * All ten arguments go straight to setupPassword. Nothing here checks them, for instance that
     * authLen matches authCode's length.
     */
    public void setPassword(String keyId, String userId, byte pwdNo, String pwd, byte useCount, int token, int startTime, int endTime, byte authLen, byte[] authCode) {
        try {
            LogUtils.debug("start set password");
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            commandFrame.setupPassword(keyId, userId, pwdNo, pwd, useCount, token, startTime, endTime, authLen, authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * This only unsubscribes through the session. The listener set is not touched, and neither is
     * the disconnect timer that release cancels.
     */
    public void disconnect() {
        this.connection.unsubscribe();
    }

    @Override
    public void removeListener(PacketListener listener) {
        // The field is read once into a local, so the null check and the remove act on the same
        // reference.
        Set<PacketListener> set = this.listeners;
        if (set != null) {
            set.remove(listener);
        }
    }

    @Override
    public void addListener(PacketListener listener) {
        // The set is created on first registration. Before that, dispatch has nothing to notify.
        if (this.listeners == null) {
            this.listeners = new HashSet<>();
        }
        this.listeners.add(listener);
    }

    @Override
    public void dispatch(BasePacket basePacket) {
        LogUtils.debug("notifyObserver");
        Set<PacketListener> set = this.listeners;
        if (set != null) {
            for (PacketListener listener : set) {
                listener.onPacket(basePacket);
            }
        }
    }

    /**
     * Thirteen of the arguments are copied one-to-one into an ExtendedPacket. The fourteenth,
     * plaintext, decides only the frame's encryption mode.
     */
    public void addUser(String lockId, String authUserId, String keyId, String userId, byte openMode, byte keyType, int startTime, int endTime, byte role, String password, int token, byte authLen, byte[] authCode, boolean plaintext) {
        try {
            LogUtils.debug("start add user");
            ExtendedPacket extendedPacket = new ExtendedPacket();
            extendedPacket.setCmdId(ProtocolConstants.CMD_ADD_USER);
            extendedPacket.setLockId(lockId);
            extendedPacket.setAuthUserId(authUserId);
            extendedPacket.setKeyId(keyId);
            extendedPacket.setUserId(userId);
            extendedPacket.setOpenMode(openMode);
            extendedPacket.setKeyType(keyType);
            extendedPacket.setStartTime(startTime);
            extendedPacket.setEndTime(endTime);
            extendedPacket.setRole(role);
            extendedPacket.setPassword(password);
            extendedPacket.setToken(token);
            extendedPacket.setAuthLen(authLen);
            extendedPacket.setAuthCode(authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_ADD_USER);
            // Encrypt mode 0 is set only when plaintext is true. Otherwise the frame keeps whatever mode
            // SecureFrame starts with.
            if (plaintext) { secureFrame.setEncryptMode((byte) 0); }
            secureFrame.setPayload(extendedPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * commKey and signKey arrive as hex strings and are converted to bytes before being set. If
     * the conversion throws, the error is dispatched like any other.
     */
    public void bindBlueKey(String authUserId, String blueKeyId, String keyId, String password, int token, byte authLen, byte[] authCode, String commKey, String signKey) {
        try {
            LogUtils.debug("start bind blueKey");
            ConfigPacket configPacket = new ConfigPacket();
            configPacket.setCmdId(ProtocolConstants.CMD_BIND_BLUE_KEY);
            configPacket.setAuthUserId(authUserId);
            configPacket.setBlueKeyId(blueKeyId);
            configPacket.setKeyId(keyId);
            configPacket.setPassword(password);
            configPacket.setToken(token);
            configPacket.setAuthLen(authLen);
            configPacket.setAuthCode(authCode);
            configPacket.setCommKey(CryptoUtils.hexStr2Byte(commKey));
            configPacket.setSignKey(CryptoUtils.hexStr2Byte(signKey));
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_BIND_BLUE_KEY);
            // Mode 1 is forced here whatever SecureFrame's default is. readBlueKey uses the same
            // mode.
            secureFrame.setEncryptMode((byte) 1);
            secureFrame.setPayload(configPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * This only cancels the session's disconnect timer. Unlike disconnect, it does not
     * unsubscribe.
     */
    public void release() {
        this.connection.cancelDisconnectTimer();
    }

    /**
     * The delete command is sent with SecureFrame's default encryption mode and version, and takes
     * no plaintext flag, unlike addUser.
     */
    public void deleteUser(String lockId, String authUserId, String keyId, String userId, int token, byte authLen, byte[] authCode) {
        try {
            LogUtils.debug("start delete user");
            DeleteUserPacket deleteUserPacket = new DeleteUserPacket();
            deleteUserPacket.setCmdId(ProtocolConstants.CMD_DELETE_USER);
            deleteUserPacket.setLockId(lockId);
            deleteUserPacket.setAuthUserId(authUserId);
            deleteUserPacket.setKeyId(keyId);
            deleteUserPacket.setUserId(userId);
            deleteUserPacket.setToken(token);
            deleteUserPacket.setAuthLen(authLen);
            deleteUserPacket.setAuthCode(authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_DELETE_USER);
            secureFrame.setPayload(deleteUserPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * Each call sends one chunk described by offset and size within a file of fileSize bytes, and
     * the caller drives the sequence. For example, a 1000-byte file sent in 200-byte chunks takes
     * five calls with offsets 0, 200, 400, 600 and 800, each with size 200. size is not checked
     * against data.length.
     */
    public void sendFirmwareData(int token, int fileSize, int offset, int size, byte[] data) {
        try {
            TimedFrame timedFrame = new TimedFrame();
            timedFrame.setCmdId(ProtocolConstants.CMD_FIRMWARE_DATA);
            timedFrame.setToken(token);
            timedFrame.setFileSize(fileSize);
            timedFrame.setOffset(offset);
            timedFrame.setSize(size);
            timedFrame.setData(data);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_FIRMWARE_DATA);
            // Mode 0 is set unconditionally here, as it is in startFirmwareUpgrade, readLockInfo and
            // queryUserStatus.
            secureFrame.setEncryptMode((byte) 0);
            secureFrame.setPayload(timedFrame.toBytes());
            // Only sendFirmwareData and addRfCard override the frame's timeouts. Every other
            // command sends with the SecureFrame defaults.
            secureFrame.setReadTimeout(5000);
            // The read timeout is set only after the payload, and it is the only timeout changed
            // for this command. The write timeout keeps the SecureFrame default.
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            // This is the only catch block in the class that logs the exception before dispatching
            // it.
            LogUtils.error(e);
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * The frame carries the version, size and CRC of the image, together with the token and auth
     * fields.
     */
    public void startFirmwareUpgrade(String lockId, String userId, int fileVersion, byte[] image, int token, byte authLen, byte[] authCode) {
        try {
            LongFrame longFrame = new LongFrame();
            longFrame.setCmdId(ProtocolConstants.CMD_FIRMWARE_START);
            longFrame.setLockId(lockId);
            longFrame.setUserId(userId);
            longFrame.setFileVersion(fileVersion);
            // The image bytes themselves are never sent. Only their length and a CRC16 over the
            // whole array go into the frame. For example, a 300-byte array gives imageSize 300 and
            // imageCrc equal to the CRC16 of all 300 bytes. A null array throws here, and the
            // exception is dispatched as an ErrorPacket.
            longFrame.setImageSize(image.length);
            // The CRC covers image.length bytes, which is always the full array.
            longFrame.setImageCrc(Crc16Utils.crc16(image, image.length));
            longFrame.setToken(token);
            longFrame.setAuthLen(authLen);
            longFrame.setAuthCode(authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_FIRMWARE_START);
            secureFrame.setEncryptMode((byte) 0);
            secureFrame.setPayload(longFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * Returns whatever device the session holds. discoverServices stores it before it scans the
     * services.
     */
    public BleDevice getConnectedDevice() {
        return this.connection.getDevice();
    }

    /**
     * This command passes authTime and authKey, where the other commands pass token and authCode,
     * and it forces encryption mode 2, as getPublicKey does.
     */
    public void getPrivateKey(String lockId, String keyId, String authUserId, int authTime, byte authLen, byte[] authKey) {
        try {
            LogUtils.debug("start get private key");
            PrivateKeyPacket privateKeyPacket = new PrivateKeyPacket();
            privateKeyPacket.setCmdId(ProtocolConstants.CMD_GET_PRIVATE_KEY);
            privateKeyPacket.setLockId(lockId);
            privateKeyPacket.setKeyId(keyId);
            privateKeyPacket.setAuthUserId(authUserId);
            privateKeyPacket.setAuthTime(authTime);
            privateKeyPacket.setAuthLen(authLen);
            privateKeyPacket.setAuthKey(authKey);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_GET_PRIVATE_KEY);
            secureFrame.setEncryptMode((byte) 2);
            secureFrame.setPayload(privateKeyPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * Only the lock id goes into the payload, with no token or auth code, and the frame is sent in
     * mode 2.
     */
    public void getPublicKey(String lockId) {
        try {
            LogUtils.debug("start get public key");
            PublicKeyPacket publicKeyPacket = new PublicKeyPacket();
            publicKeyPacket.setCmdId(ProtocolConstants.CMD_GET_PUBLIC_KEY);
            publicKeyPacket.setLockId(lockId);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_GET_PUBLIC_KEY);
            secureFrame.setEncryptMode((byte) 2);
            secureFrame.setPayload(publicKeyPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * type 3 looks for a service starting "0000fff0", and type 4 looks for one starting
     * "f000c0e0". For any other type every service is visited and none matches, so only the device
     * is stored.
     */
    public void discoverServices(BleDevice bleDevice, int type) {
        // The device is stored before any matching, so it is set even when no service or
        // characteristic matches.
        this.connection.setDevice(bleDevice);
        // Services are examined in the order the library returns them. The first service that
        // matches the requested type ends the method.
        for (BluetoothGattService service : BleManager.getInstance().getBluetoothGattServices(bleDevice)) {
            String serviceUuid = service.getUuid().toString();
            // A service that does not match the requested type falls through, and the loop goes on
            // to the next service.
            if (type != 3) {
                // type 4: a single characteristic is used both for notify and write
                if (type == 4 && serviceUuid.startsWith("f000c0e0")) {
                    // The service UUID is stored before a characteristic is found. If no
                    // "f000c0e1" characteristic exists, the service is set but the write and
                    // notify UUIDs are not, and the method still returns.
                    this.connection.setServiceUuid(serviceUuid);
                    Iterator<BluetoothGattCharacteristic> characteristics = service.getCharacteristics().iterator();
                    while (true) {
                        if (characteristics.hasNext()) {
                            String characteristicUuid = characteristics.next().getUuid().toString();
                            if (characteristicUuid.startsWith("f000c0e1")) {
                                this.connection.setWriteUuid(characteristicUuid);
                                this.connection.setNotifyUuid(characteristicUuid);
                                // Both UUIDs are set before subscribe runs, and the loop breaks at
                                // the first matching characteristic.
                                this.connection.subscribe();
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // This returns after the first matching service even if it yielded no
                    // characteristic, so later services with the same prefix are never examined.
                    return;
                }
            } else if (serviceUuid.startsWith("0000fff0")) {
                // type 3: separate notify (fff1) and write (fff2) characteristics
                this.connection.setServiceUuid(serviceUuid);
                Iterator<BluetoothGattCharacteristic> characteristics = service.getCharacteristics().iterator();
                // This loop has no early exit, so both characteristics are found whichever comes
                // first. A service without an "0000fff2" characteristic leaves the write UUID
                // unset.
                while (true) {
                    if (characteristics.hasNext()) {
                        String characteristicUuid = characteristics.next().getUuid().toString();
                        if (characteristicUuid.startsWith("0000fff1")) {
                            // subscribe needs only the notify UUID, so it may run before fff2 is
                            // seen.
                            this.connection.setNotifyUuid(characteristicUuid);
                            this.connection.subscribe();
                        }
                        if (characteristicUuid.startsWith("0000fff2")) {
                            this.connection.setWriteUuid(characteristicUuid);
                        }
                    } else {
                        break;
                    }
                }
                // Only the first "0000fff0" service is used.
                return;
            }
        }
    }

    /**
     * nbIp and nbPort are passed through as strings, and flag as a raw byte. None of them is
     * parsed or validated here.
     */
    public void readOpenRecords(String nbIp, String nbPort, byte flag) {
        try {
            CardPermissionPacket cardPermissionPacket = new CardPermissionPacket();
            cardPermissionPacket.setCmdId(ProtocolConstants.CMD_READ_OPEN_RECORDS);
            cardPermissionPacket.setNbIp(nbIp);
            cardPermissionPacket.setNbPort(nbPort);
            cardPermissionPacket.setFlag(flag);
            SecureFrame secureFrame = new SecureFrame();
            // Version 17 is set only for readOpenRecords and queryStatus. All other frames keep
            // the SecureFrame default version.
            secureFrame.setVersion((byte)17);
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_READ_OPEN_RECORDS);
            secureFrame.setPayload(cardPermissionPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * The debug line logs the key, user, mode, token and auth length, but not the authCode bytes.
     */
    public void openDoor(final String keyId, final String userId, final byte openMode, final int token, final byte authLen, final byte[] authCode, boolean plaintext) {
        try {
            LogUtils.debug("start open door keyID:" + keyId + ",userID:" + userId + ",openMode:" + openMode + ",token:" + token + ",authCodeLen:" + authLen);
            LockInfoPacket lockInfoPacket = new LockInfoPacket();
            lockInfoPacket.setCmdId(ProtocolConstants.CMD_OPEN_DOOR);
            lockInfoPacket.setKeyId(keyId);
            lockInfoPacket.setUserId(userId);
            lockInfoPacket.setOpenMode(openMode);
            // The open time is the current time in whole seconds, narrowed to an int. For
            // example, 5,000 ms becomes 5.
            lockInfoPacket.setOpenTime((int) (TimeUtils.getGmt8Millis() / 1000L));
            lockInfoPacket.setToken(token);
            lockInfoPacket.setAuthLen(authLen);
            lockInfoPacket.setAuthCode(authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_OPEN_DOOR);
            // As in addUser, only plaintext true forces mode 0. With false, the frame keeps its
            // default mode.
            if (plaintext) {
                secureFrame.setEncryptMode((byte) 0);
            }
            secureFrame.setPayload(lockInfoPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * The status byte goes out under CMD_RECORDS_NOTICE with version 17, like readOpenRecords, and
     * with the default encryption mode.
     */
    public void queryStatus(byte status) {
        try {
            StatusPacket statusPacket = new StatusPacket();
            statusPacket.setCmdId(ProtocolConstants.CMD_RECORDS_NOTICE);
            statusPacket.setStatus(status);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_RECORDS_NOTICE);
            secureFrame.setVersion((byte)17);
            secureFrame.setPayload(statusPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * The query carries only keyId and userId. Unlike setPassword, it has no token or auth code.
     */
    public void queryPassword(String keyId, String userId) {
        try {
            LogUtils.debug("start query password");
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            commandFrame.setupQueryPasswords(keyId, userId);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * Only the lock id goes into a NamePacket, and the frame is sent in mode 1, as bindBlueKey
     * does.
     */
    public void readBlueKey(String lockId) {
        try {
            LogUtils.debug("start read blueKey");
            NamePacket namePacket = new NamePacket();
            namePacket.setCmdId(ProtocolConstants.CMD_READ_BLUE_KEY);
            namePacket.setLockId(lockId);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_READ_BLUE_KEY);
            secureFrame.setEncryptMode((byte) 1);
            secureFrame.setPayload(namePacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * readLockInfo and queryUserStatus build identical frames from their two arguments, with
     * command 0x300a and mode 0.
     */
    public void readLockInfo(String lockId, String userId) {
        try {
            DevicePacket devicePacket = new DevicePacket();
            devicePacket.setCmdId(ProtocolConstants.CMD_READ_LOCK_INFO);
            devicePacket.setLockId(lockId);
            devicePacket.setUserId(userId);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_READ_LOCK_INFO);
            secureFrame.setEncryptMode((byte) 0);
            secureFrame.setPayload(devicePacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void queryUserStatus(String lockId, String userId) {
        try {
            DevicePacket devicePacket = new DevicePacket();
            // The packet type, command id, fields and mode set here are the same as in
            // readLockInfo.
            devicePacket.setCmdId(ProtocolConstants.CMD_READ_LOCK_INFO);
            devicePacket.setLockId(lockId);
            devicePacket.setUserId(userId);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_READ_LOCK_INFO);
            secureFrame.setEncryptMode((byte) 0);
            secureFrame.setPayload(devicePacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * userIndex selects which user entry is read. It goes in as a short together with the token
     * and auth fields, and the frame keeps the default mode.
     */
    public void readLockUser(String lockId, String userId, short userIndex, int token, byte authLen, byte[] authCode) {
        try {
            ConfigFrame configFrame = new ConfigFrame();
            configFrame.setCmdId(ProtocolConstants.CMD_READ_LOCK_USER);
            configFrame.setLockId(lockId);
            configFrame.setUserId(userId);
            configFrame.setUserIndex(userIndex);
            configFrame.setToken(token);
            configFrame.setAuthLen(authLen);
            configFrame.setAuthCode(authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_READ_LOCK_USER);
            secureFrame.setPayload(configFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * The reset command is built as a FingerprintPacket under CMD_RESET_LOCK with the default
     * encryption mode.
     */
    public void reset(String lockId, String userId, int token, byte authLen, byte[] authCode) {
        try {
            FingerprintPacket fingerprintPacket = new FingerprintPacket();
            fingerprintPacket.setCmdId(ProtocolConstants.CMD_RESET_LOCK);
            fingerprintPacket.setLockId(lockId);
            fingerprintPacket.setUserId(userId);
            fingerprintPacket.setToken(token);
            fingerprintPacket.setAuthLen(authLen);
            fingerprintPacket.setAuthCode(authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_RESET_LOCK);
            secureFrame.setPayload(fingerprintPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void addRfCard(String keyId, String userId, byte cardIndex, int startTime, int endTime, int token, byte authLen, byte[] authCode) {
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            commandFrame.setupAddRfCard(keyId, userId, cardIndex, startTime, endTime, token, authLen, authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            secureFrame.setPayload(commandFrame.toBytes());
            // addRfCard is the only command that sets a write timeout as well as a read timeout.
            secureFrame.setReadTimeout(10000);
            secureFrame.setWriteTimeout(13000);
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * action is passed through as a raw byte next to cardIndex. Unlike addRfCard, this command
     * sends with the frame's default timeouts.
     */
    public void manageRfCard(String keyId, String userId, byte cardIndex, byte action, int startTime, int endTime, int token, byte authLen, byte[] authCode) {
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            commandFrame.setupManageRfCard(keyId, userId, cardIndex, action, startTime, endTime, token, authLen, authCode);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * The query carries only keyId and userId, and uses the same command id and default frame
     * settings as the other lock-setting commands.
     */
    public void queryRfCard(String keyId, String userId) {
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            commandFrame.setupQueryRfCards(keyId, userId);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setRequestCmdId(ProtocolConstants.CMD_LOCK_SETTING);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }
}
