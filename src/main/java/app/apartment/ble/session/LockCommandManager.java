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
import app.apartment.ble.message.PublicKeyPacket;
import app.apartment.ble.message.SecureFrame;
import app.apartment.ble.message.SecureFrame2;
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
 * Every command method builds a payload, wraps it in a SecureFrame whose extra field repeats the
 * payload's command id, and hands it to the single BleSession. No method throws: any exception
 * becomes an ErrorPacket sent to listeners instead.
 */
public class LockCommandManager implements PacketDispatcher {
    /**
     * This must stay volatile so the double-checked lock in getInstance never hands another thread
     * a partly constructed object.
     */
    public static volatile LockCommandManager instance;
    /**
     * The set stays null until the first addListener. removeListener and dispatch treat null as
     * having no listeners.
     */
    public Set<PacketListener> listeners = null;

    public BleSession connection = new BleSession();

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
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
     * This only stores the value as the session's sender id. No frame is sent and the link is
     * untouched.
     */
    public void sendDisconnect(String password) {
        this.connection.setSenderId(password);
    }

    /**
     * This only stores the value as the session's receiver id. No frame is sent.
     */
    public void setCommKey(String name) {
        this.connection.setReceiverId(name);
    }

    public void setMute(String name, String name2, byte b) {
        try {
            CommandFrame commandFrame = new CommandFrame();
            // setMute, setPassword, queryPassword, addRfCard, manageRfCard and queryRfCard all
            // share command id 12336. They differ only in which CommandFrame
            // setup method fills the body.
            commandFrame.setCmdId((short) 12336);
            commandFrame.setupStatus(name, name2, b);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12336);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            // The error goes to the listeners of getInstance(), not of this object. The two sets
            // are the same only when this object is the singleton.
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void setPassword(String deviceId, String code_yz, byte cardType, String userData, byte b, int beginTime, int endTime, int timeOut, byte length, byte[] body) {
        try {
            LogUtils.debug("start set password");
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId((short) 12336);
            commandFrame.setupFull(deviceId, code_yz, cardType, userData, b, beginTime, endTime, timeOut, length, body);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12336);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * This only unsubscribes through the session. The device reference returned by
     * getConnectedDevice is left as it was.
     */
    public void disconnect() {
        this.connection.unsubscribe();
    }

    @Override
    public void removeListener(PacketListener PacketListener) {
        Set<PacketListener> set = this.listeners;
        if (set != null) {
            set.remove(PacketListener);
        }
    }

    @Override
    public void addListener(PacketListener PacketListener) {
        if (this.listeners == null) {
            // With a HashSet, adding the same listener twice registers it once, so one remove
            // drops it completely.
            this.listeners = new HashSet<>();
        }
        this.listeners.add(PacketListener);
    }

    @Override
    public void dispatch(BasePacket basePacket) {
        LogUtils.debug("notifyObserver");
        // With no listeners registered, a packet dispatched here, including an ErrorPacket, is
        // dropped silently.
        Set<PacketListener> set = this.listeners;
        if (set != null) {
            // A listener must not add or remove listeners from inside onPacket, because the
            // HashSet iterator would then throw ConcurrentModificationException. Listeners are
            // called in no defined order.
            for (PacketListener onPacket : set) {
                onPacket.onPacket(basePacket);
            }
        }
    }

    public void addUser(String name, String password, String adminName, String owner, byte userType, byte mode, int startTime, int endTime, byte setNum, String desc, int set, byte changeTime, byte[] data, boolean d) {
        try {
            LogUtils.debug("start add user");
            ExtendedPacket extendedPacket = new ExtendedPacket();
            extendedPacket.setCmdId((short) 12289);
            extendedPacket.setDeviceName(name);
            extendedPacket.setPassword(password);
            extendedPacket.setDescription(adminName);
            extendedPacket.setCode(owner);
            extendedPacket.setMode(userType);
            extendedPacket.setFlag(mode);
            extendedPacket.setCount(startTime);
            extendedPacket.setVersion(endTime);
            extendedPacket.setType(setNum);
            extendedPacket.setSerial(desc);
            extendedPacket.setSize(set);
            extendedPacket.setDataLength(changeTime);
            extendedPacket.setData(data);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12289);
            // Encrypt mode 0 is set only when d is true. Otherwise the frame keeps whatever mode
            // SecureFrame starts with.
            if (d) { secureFrame.setEncryptMode((byte) 0); }
            secureFrame.setPayload(extendedPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void bindBlueKey(String pwd1, String authCode, String randomCode, String pw, int blueKey, byte changeTime, byte[] noUseData, String noUseDataSt, String encPublic) {
        try {
            LogUtils.debug("start bind blueKey");
            ConfigPacket configPacket = new ConfigPacket();
            configPacket.setCmdId((short) 12305);
            configPacket.setCode(pwd1);
            configPacket.setSerial(authCode);
            configPacket.setDescription(randomCode);
            configPacket.setPassword(pw);
            configPacket.setCount(blueKey);
            configPacket.setLength(changeTime);
            configPacket.setData(noUseData);
            // Both hex strings are turned into bytes before the packet is serialized. A conversion
            // failure is caught below like any other error.
            configPacket.setExtra(CryptoUtils.hexStr2Byte(noUseDataSt));
            configPacket.setTail(CryptoUtils.hexStr2Byte(encPublic));
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12305);
            // Mode 1 is used only by the blueKey commands, bindBlueKey and readBlueKey.
            secureFrame.setEncryptMode((byte) 1);
            secureFrame.setPayload(configPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * This only cancels the session's disconnect timer. Listeners, the device and the subscription
     * are all kept.
     */
    public void release() {
        this.connection.cancelDisconnectTimer();
    }

    public void deleteUser(String name, String password, String cardIndex, String userTime, int time, byte changeTime, byte[] data) {
        try {
            LogUtils.debug("start delete user");
            SecureFrame2 secureFrame2 = new SecureFrame2();
            secureFrame2.setCmdId((short) 12290);
            secureFrame2.setName(name);
            secureFrame2.setKey(password);
            secureFrame2.setPin(cardIndex);
            secureFrame2.setSalt(userTime);
            secureFrame2.setTimeout(time);
            secureFrame2.setLength(changeTime);
            secureFrame2.setPayload(data);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12290);
            secureFrame.setPayload(secureFrame2.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void sendFirmwareData(int noUse, int highTime, int weightTime, int time, byte[] data) {
        try {
            TimedFrame timedFrame = new TimedFrame();
            timedFrame.setCmdId((short) 12300);
            timedFrame.setStartTime(noUse);
            timedFrame.setEndTime(highTime);
            timedFrame.setOffset(weightTime);
            timedFrame.setSize(time);
            timedFrame.setData(data);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12300);
            // Mode 0 is set unconditionally here, as it is in startFirmwareUpgrade, readLockInfo and
            // queryUserStatus.
            secureFrame.setEncryptMode((byte) 0);
            secureFrame.setPayload(timedFrame.toBytes());
            // Only sendFirmwareData and addRfCard override the frame's timeouts. Every other
            // command sends with the SecureFrame defaults.
            secureFrame.setReadTimeout(5000);
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LogUtils.error(e);
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void startFirmwareUpgrade(String noUse, String noWrite, int noUse2, byte[] temp, int noUse3, byte noUse4, byte[] body) {
        try {
            LongFrame longFrame = new LongFrame();
            longFrame.setCmdId((short) 12299);
            longFrame.setTitle(noUse);
            longFrame.setOwner(noWrite);
            longFrame.setStartTime(noUse2);
            // The temp bytes themselves are never sent. Only their length and a CRC16 over the
            // whole array go into the frame. For example, a 300-byte array gives endTime 300 and
            // flags equal to the CRC16 of all 300 bytes. A null array throws here, and the
            // exception is dispatched as an ErrorPacket.
            longFrame.setEndTime(temp.length);
            // The CRC covers temp.length bytes, which is always the full array.
            longFrame.setFlags(Crc16Utils.crc16(temp, temp.length));
            longFrame.setTimeout(noUse3);
            longFrame.setLength(noUse4);
            longFrame.setPayload(body);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12299);
            secureFrame.setEncryptMode((byte) 0);
            secureFrame.setPayload(longFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * The returned device is whatever discoverServices last stored, even if no matching service
     * was found for it.
     */
    public BleDevice getConnectedDevice() {
        return this.connection.getDevice();
    }

    public void getPrivateKey(String name, String password, String name2, int sort, byte time, byte[] body) {
        try {
            LogUtils.debug("start get private key");
            PrivateKeyPacket privateKeyPacket = new PrivateKeyPacket();
            privateKeyPacket.setCmdId((short) 12433);
            privateKeyPacket.setKeyId(name);
            privateKeyPacket.setUserId(password);
            privateKeyPacket.setName(name2);
            privateKeyPacket.setStartTime(sort);
            privateKeyPacket.setFlag(time);
            privateKeyPacket.setPayload(body);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12433);
            // Mode 2 is used only by the key requests, getPrivateKey and getPublicKey.
            secureFrame.setEncryptMode((byte) 2);
            secureFrame.setPayload(privateKeyPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void getPublicKey(String name) {
        try {
            LogUtils.debug("start get public key");
            PublicKeyPacket publicKeyPacket = new PublicKeyPacket();
            publicKeyPacket.setCmdId((short) 12432);
            publicKeyPacket.setKeyId(name);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12432);
            secureFrame.setEncryptMode((byte) 2);
            secureFrame.setPayload(publicKeyPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void discoverServices(BleDevice bleDevice, int type) {
        this.connection.setDevice(bleDevice);
        // Only the first service matching the requested type is used, and the method returns right
        // after it. If type is neither 3 nor 4, or no service matches, nothing is set or
        // subscribed and no ErrorPacket is dispatched.
        for (BluetoothGattService next : BleManager.getInstance().getBluetoothGattServices(bleDevice)) {
            String uuid_str = next.getUuid().toString();
            if (type != 3) {
                // type 4: a single characteristic is used both for notify and write
                if (type == 4 && uuid_str.startsWith("f000c0e0")) {
                    this.connection.setServiceUuid(uuid_str);
                    Iterator<BluetoothGattCharacteristic> it2 = next.getCharacteristics().iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            String uuid_str2 = it2.next().getUuid().toString();
                            if (uuid_str2.startsWith("f000c0e1")) {
                                this.connection.setWriteUuid(uuid_str2);
                                this.connection.setNotifyUuid(uuid_str2);
                                // The write and notify UUIDs are both set before subscribe runs.
                                // The loop then stops at the first f000c0e1 characteristic.
                                this.connection.subscribe();
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // This returns even if no f000c0e1 characteristic was found, so later f000c0e0
                    // services are never examined.
                    return;
                }
            } else if (uuid_str.startsWith("0000fff0")) {
                // type 3: separate notify (fff1) and write (fff2) characteristics
                this.connection.setServiceUuid(uuid_str);
                // Unlike the type 4 branch, this loop does not break, so it visits every
                // characteristic of the service. A later match overwrites an earlier one.
                Iterator<BluetoothGattCharacteristic> it3 = next.getCharacteristics().iterator();
                while (true) {
                    if (it3.hasNext()) {
                        String uuid_str3 = it3.next().getUuid().toString();
                        if (uuid_str3.startsWith("0000fff1")) {
                            // subscribe needs only the notify UUID, so it may run before fff2 is
                            // seen.
                            this.connection.setNotifyUuid(uuid_str3);
                            this.connection.subscribe();
                        }
                        if (uuid_str3.startsWith("0000fff2")) {
                            this.connection.setWriteUuid(uuid_str3);
                        }
                    } else {
                        break;
                    }
                }
                return;
            }
        }
    }

    public void sendAuthCode(String name, String name2, byte userLen) {
        try {
            CardPermissionPacket cardPermissionPacket = new CardPermissionPacket();
            cardPermissionPacket.setCmdId((short) 12321);
            cardPermissionPacket.setKeyId(name);
            cardPermissionPacket.setUserId(name2);
            cardPermissionPacket.setFlag(userLen);
            SecureFrame secureFrame = new SecureFrame();
            // Version 17 is set only for sendAuthCode and queryStatus. All other frames keep
            // the SecureFrame default version.
            secureFrame.setVersion((byte)17);
            secureFrame.setExtra((short) 12321);
            secureFrame.setPayload(cardPermissionPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void openDoor(final String code_yz, final String pwd, final byte authMode, final int userId, final byte cardType, final byte[] cardUid, boolean isEncrypt) {
        try {
            LogUtils.debug("start open door keyID:" + code_yz + ",userID:" + pwd + ",openMode:" + ((int) authMode) + ",token:" + userId + ",authCodeLen:" + ((int) cardType));
            LockInfoPacket lockInfoPacket = new LockInfoPacket();
            lockInfoPacket.setCmdId((short) 12293);
            lockInfoPacket.setDeviceName(code_yz);
            lockInfoPacket.setPassword(pwd);
            lockInfoPacket.setMode(authMode);
            // The begin time is the current time in whole seconds, narrowed to an int. For
            // example, 5,000 ms becomes 5.
            lockInfoPacket.setBeginTime((int) (TimeUtils.getGmt8Millis() / 1000L));
            lockInfoPacket.setEndTime(userId);
            lockInfoPacket.setDataLength(cardType);
            lockInfoPacket.setData(cardUid);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12293);
            // As in addUser, mode 0 is applied only on request. Otherwise the SecureFrame default
            // mode stays.
            if (isEncrypt) {
                secureFrame.setEncryptMode((byte) 0);
            }
            secureFrame.setPayload(lockInfoPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void queryStatus(byte authCodeLen) {
        try {
            StatusPacket statusPacket = new StatusPacket();
            statusPacket.setCmdId((short) 12320);
            statusPacket.setStatus(authCodeLen);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12320);
            secureFrame.setVersion((byte)17);
            secureFrame.setPayload(statusPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void queryPassword(String name, String password) {
        try {
            LogUtils.debug("start query password");
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId((short) 12336);
            commandFrame.setupBasic(name, password);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12336);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void readBlueKey(String code_yz) {
        try {
            LogUtils.debug("start read blueKey");
            NamePacket namePacket = new NamePacket();
            namePacket.setCmdId((short) 12304);
            namePacket.setName(code_yz);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12304);
            secureFrame.setEncryptMode((byte) 1);
            secureFrame.setPayload(namePacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    /**
     * readLockInfo and queryUserStatus build identical frames from their two arguments, with
     * command 12298 and mode 0.
     */
    public void readLockInfo(String deviceId, String secret) {
        try {
            DevicePacket devicePacket = new DevicePacket();
            devicePacket.setCmdId((short) 12298);
            devicePacket.setName(deviceId);
            devicePacket.setPassword(secret);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12298);
            secureFrame.setEncryptMode((byte) 0);
            secureFrame.setPayload(devicePacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void queryUserStatus(String name, String password) {
        try {
            DevicePacket devicePacket = new DevicePacket();
            devicePacket.setCmdId((short) 12298);
            devicePacket.setName(name);
            devicePacket.setPassword(password);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12298);
            secureFrame.setEncryptMode((byte) 0);
            secureFrame.setPayload(devicePacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void readLockUser(String noUse, String noWrite, short token, int hessianPasswordSetNum, byte userType, byte[] data) {
        try {
            ConfigFrame configFrame = new ConfigFrame();
            configFrame.setCmdId((short) 12295);
            configFrame.setTitle(noUse);
            configFrame.setOwner(noWrite);
            configFrame.setMode(token);
            configFrame.setTimeout(hessianPasswordSetNum);
            configFrame.setLength(userType);
            configFrame.setPayload(data);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12295);
            secureFrame.setPayload(configFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void reset(String deviceId, String secret, int payload, byte userType, byte[] code) {
        try {
            FingerprintPacket fingerprintPacket = new FingerprintPacket();
            fingerprintPacket.setCmdId((short) 12292);
            fingerprintPacket.setCode(deviceId);
            fingerprintPacket.setPassword(secret);
            fingerprintPacket.setCount(payload);
            fingerprintPacket.setFlag(userType);
            fingerprintPacket.setExtra(code);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12292);
            secureFrame.setPayload(fingerprintPacket.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void addRfCard(String deviceId, String code_yz, byte cardType, int hessianNewPassword, int u_id, int groupId, byte noWrite, byte[] data) {
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId((short) 12336);
            commandFrame.setupTimed(deviceId, code_yz, cardType, hessianNewPassword, u_id, groupId, noWrite, data);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12336);
            secureFrame.setPayload(commandFrame.toBytes());
            // addRfCard is the only command that sets a write timeout as well as a read timeout.
            secureFrame.setReadTimeout(10000);
            secureFrame.setWriteTimeout(13000);
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void manageRfCard(String deviceId, String code_yz, byte cardType, byte userType, int u_id, int groupId, int noInit, byte noWrite, byte[] data) {
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId((short) 12336);
            commandFrame.setupExtended(deviceId, code_yz, cardType, userType, u_id, groupId, noInit, noWrite, data);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12336);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }

    public void queryRfCard(String deviceId, String code_yz) {
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.setCmdId((short) 12336);
            commandFrame.setupSimple(deviceId, code_yz);
            SecureFrame secureFrame = new SecureFrame();
            secureFrame.setExtra((short) 12336);
            secureFrame.setPayload(commandFrame.toBytes());
            this.connection.sendPacket(secureFrame);
        } catch (Exception e) {
            LockCommandManager.getInstance().dispatch(ErrorPacket.fromMessage(e.getMessage()));
        }
    }
}
