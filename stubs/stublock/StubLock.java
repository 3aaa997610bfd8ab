// Stand-in for the Bluetooth smart lock the app talks to, reached through the FastBle stand-in
// (BleManager.addDevice). It advertises as its BLE name (TMC_ + 12 characters) and mac, offers the
// GATT service of its device type (3: fff0 with notify fff1 and write fff2; 4: f000c0e0 with one
// characteristic f000c0e1 for both), reassembles each written frame, decrypts it with the app's
// own SecureFrame (mode 1: the fixed AES key; 2: SM4 keyed by its name; 3: SM4 keyed by its comm
// key), reads the command and notifies the reply that command expects, in the same mode, in
// 20-byte chunks (see chunk). Replies have status 0 unless challenge is set (see there). It keeps
// its root, comm and sign keys (handed over by commands 0x3090/0x3091), the users, keypad
// passwords, RF cards and fobs it was given, the records of openings at the lock itself
// (openByHand), and an uploaded firmware image; no other lock logic. When it holds records it
// follows its next reply to a command sent under its comm key (mode 3, not during the key exchange)
// with a 0x3020 message, and the app asks for them with 0x3021.
package stublock;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import app.apartment.ble.message.ProtocolConstants;
import app.apartment.ble.message.SecureFrame;
import app.util.Crc16Utils;

import com.obtetec.libprotocol.utils.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class StubLock {
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_UUID_4 = "f000c0e0-0451-4000-b000-000000000000";
    public static final String CHARACTERISTIC_UUID_4 = "f000c0e1-0451-4000-b000-000000000000";

    private static final int MAGIC = 0xef01ee02;

    private final String name;
    private final String mac;
    private final int deviceType;
    private final byte[] rootKey = new byte[16];
    private final byte[] commKey = new byte[16];
    private final byte[] signKey = new byte[16];

    /**
     * Signal strength reported by scans, and the largest ATT MTU the lock grants.
     */
    public int rssi = -60;
    public int mtu = 247;
    /**
     * Replies are notified in chunks of this many bytes.
     */
    public int chunk = 20;
    /**
     * Battery in percent, reported by open door and lock info.
     */
    public byte power = 90;
    public boolean muted;
    /**
     * One byte per part: 0x01000000 is 1.0.0.0. A complete firmware upload with the right CRC
     * sets it to the uploaded file version.
     */
    public int firmwareVersion = 0x01000000;
    /**
     * The fob held to the lock, read by command 0x3010.
     */
    public String blueKeyId;
    /**
     * When set, a command that carries a token and an auth block is refused with status 6 and a
     * fresh token until it comes back with that token and its auth code: the server's code,
     * MD5(root key hex, lock name, token), for add user, delete user, reset and firmware start;
     * MD5(keyId, userId, token, sign key) for open door and the password and card commands. The
     * private key is then handed over only for the server's code of the request's auth time.
     */
    public boolean challenge;
    /**
     * When set, frames are taken but never answered.
     */
    public boolean silent;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Byte, Password> passwords = new TreeMap<>(Comparator.comparingInt(b -> b & 0xff));
    private final Map<Byte, Card> cards = new TreeMap<>(Comparator.comparingInt(b -> b & 0xff));
    private final Set<String> fobs = new LinkedHashSet<>();
    private final List<Record> records = new ArrayList<>();
    private boolean recordsAnnounced;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private List<BluetoothGattService> services;
    private byte[] firmware;
    private int firmwareCrc;
    private int firmwareFileVersion;
    private int firmwareToken;
    private int nextToken = 0x1000;
    private int challengeToken;
    private int nextCardNo = 0x5A3C0001;

    public StubLock(String name, String mac) {
        this(name, mac, 3);
    }

    /**
     * name must be 16 ASCII characters (TMC_ + 12): it is the SM4 key of mode 2.
     */
    public StubLock(String name, String mac, int deviceType) {
        this.name = name;
        this.mac = mac;
        this.deviceType = deviceType;
        this.blueKeyId = "BK_" + name.substring(4);
        SecureRandom random = new SecureRandom();
        random.nextBytes(rootKey);
        random.nextBytes(commKey);
        random.nextBytes(signKey);
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public int getMtu() {
        return mtu;
    }

    public String getRootKey() {
        return CryptoUtils.byte2HexStr(rootKey);
    }

    public String getCommKey() {
        return CryptoUtils.byte2HexStr(commKey);
    }

    public String getSignKey() {
        return CryptoUtils.byte2HexStr(signKey);
    }

    public String getNotifyUuid() {
        return deviceType == 4 ? CHARACTERISTIC_UUID_4 : NOTIFY_UUID;
    }

    public List<BluetoothGattService> getServices() {
        if (services == null) {
            BluetoothGattService service;
            if (deviceType == 4) {
                service = new BluetoothGattService(UUID.fromString(SERVICE_UUID_4), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC_UUID_4),
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
            } else {
                service = new BluetoothGattService(UUID.fromString(SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(NOTIFY_UUID),
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
                service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(WRITE_UUID),
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
            }
            services = Collections.singletonList(service);
        }
        return services;
    }

    /**
     * Takes one written packet. A packet starting with the frame magic starts a new frame; once
     * the frame is whole it is answered, and the reply comes back as the notifications to send.
     */
    public List<byte[]> receive(byte[] packet) {
        if (packet.length >= 4 && ByteBuffer.wrap(packet).getInt() == MAGIC) {
            received.reset();
        }
        received.write(packet, 0, packet.length);
        byte[] bytes = received.toByteArray();
        if (bytes.length < 12 || bytes.length < 14 + (ByteBuffer.wrap(bytes).getInt(8) >>> 16)) {
            return Collections.emptyList();
        }
        received.reset();
        if (silent) {
            return Collections.emptyList();
        }
        return answer(Arrays.copyOf(bytes, 14 + (ByteBuffer.wrap(bytes).getInt(8) >>> 16)));
    }

    /**
     * A frame whose CRC does not match is dropped, as a damaged frame would be.
     */
    private List<byte[]> answer(byte[] frame) {
        short crc = (short) Crc16Utils.crc16(frame, frame.length - 2);
        if (crc != ByteBuffer.wrap(frame).getShort(frame.length - 2)) {
            return Collections.emptyList();
        }
        SecureFrame request = new SecureFrame();
        request.setKey(name);
        request.setHexKey(getCommKey());
        request.decodeBytes(frame);
        ByteBuffer in = ByteBuffer.wrap(request.getPayload());
        short cmd = in.getShort();
        List<byte[]> chunks = frame(request, reply(cmd, in));
        if (!records.isEmpty() && !recordsAnnounced && (request.getEncryptMode() & 0x0f) == 3) {
            recordsAnnounced = true;
            chunks.addAll(frame(request, ByteBuffer.allocate(3).putShort(ProtocolConstants.CMD_RECORDS_NOTICE).put((byte) 0).array()));
        }
        return chunks;
    }

    /**
     * A payload framed as the request was, in notification-sized chunks.
     */
    private List<byte[]> frame(SecureFrame request, byte[] reply) {
        SecureFrame response = new SecureFrame();
        response.setVersion(request.getVersion());
        response.setMessageType(request.getMessageType());
        response.setEncryptMode((byte) (request.getEncryptMode() & 0x0f));
        response.setKey(name);
        response.setHexKey(getCommKey());
        response.setPayload(reply);
        byte[] bytes = response.encode();
        List<byte[]> chunks = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += chunk) {
            chunks.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + chunk)));
        }
        return chunks;
    }

    private byte[] reply(short cmd, ByteBuffer in) {
        switch (cmd) {
            case ProtocolConstants.CMD_ADD_USER:
                return addUser(in);
            case ProtocolConstants.CMD_DELETE_USER:
                return deleteUser(in);
            case ProtocolConstants.CMD_RESET_LOCK:
                return reset(in);
            case ProtocolConstants.CMD_OPEN_DOOR:
                return openDoor(in);
            case ProtocolConstants.CMD_READ_LOCK_USER:
                return readLockUser(in);
            case ProtocolConstants.CMD_READ_LOCK_INFO:
                return readLockInfo();
            case ProtocolConstants.CMD_FIRMWARE_START:
                return startFirmware(in);
            case ProtocolConstants.CMD_FIRMWARE_DATA:
                return firmwareData(in);
            case ProtocolConstants.CMD_READ_BLUE_KEY:
                return ByteBuffer.allocate(23).putShort(cmd).put((byte) 0).put(text(blueKeyId, 20)).array();
            case ProtocolConstants.CMD_BIND_BLUE_KEY:
                return bindBlueKey(in);
            case ProtocolConstants.CMD_RECORDS_NOTICE:
                return ByteBuffer.allocate(3).putShort(cmd).put((byte) 0).array();
            case ProtocolConstants.CMD_READ_OPEN_RECORDS:
                return openRecords();
            case ProtocolConstants.CMD_LOCK_SETTING:
                return command(in);
            case ProtocolConstants.CMD_GET_PUBLIC_KEY:
                return ByteBuffer.allocate(19).putShort(cmd).put((byte) 0).put(rootKey).array();
            case ProtocolConstants.CMD_GET_PRIVATE_KEY:
                return privateKey(in);
            default:
                return unknown();
        }
    }

    /**
     * 0x3001: lockId, authUserId, keyId, userId, open mode, key type, start, end, role, password,
     * token, auth block. Reply: lockId (40), token, status.
     */
    private byte[] addUser(ByteBuffer in) {
        text(in, 40);
        text(in, 20);
        text(in, 40);
        String userId = text(in, 20);
        User user = new User();
        user.userId = userId;
        user.openMode = in.get();
        in.get();
        user.startTime = in.getInt();
        user.expireTime = in.getInt();
        user.role = in.get();
        text(in, 20);
        int token = in.getInt();
        if (refused(token, auth(in), serverCode(token))) {
            return ByteBuffer.allocate(47).putShort(ProtocolConstants.CMD_ADD_USER).put(text(name, 40)).putInt(challengeToken).put((byte) 6).array();
        }
        User old = users.get(userId);
        user.index = old == null ? (short) (users.size() + 1) : old.index;
        user.openCount = old == null ? 0 : old.openCount;
        users.put(userId, user);
        return ByteBuffer.allocate(47).putShort(ProtocolConstants.CMD_ADD_USER).put(text(name, 40)).putInt(nextToken++).put((byte) 0).array();
    }

    /**
     * 0x3002: lockId, authUserId, keyId, userId (a fob id when a fob is taken back), token, auth
     * block. Reply: token, status.
     */
    private byte[] deleteUser(ByteBuffer in) {
        text(in, 40);
        text(in, 20);
        text(in, 40);
        String userId = text(in, 20);
        int token = in.getInt();
        if (refused(token, auth(in), serverCode(token))) {
            return ByteBuffer.allocate(7).putShort(ProtocolConstants.CMD_DELETE_USER).putInt(challengeToken).put((byte) 6).array();
        }
        users.remove(userId);
        fobs.remove(userId);
        return ByteBuffer.allocate(7).putShort(ProtocolConstants.CMD_DELETE_USER).putInt(nextToken++).put((byte) 0).array();
    }

    /**
     * 0x3004: lockId, userId, token, auth block. Clears users, passwords, cards and fobs.
     */
    private byte[] reset(ByteBuffer in) {
        text(in, 40);
        text(in, 20);
        int token = in.getInt();
        if (refused(token, auth(in), serverCode(token))) {
            return ByteBuffer.allocate(7).putShort(ProtocolConstants.CMD_RESET_LOCK).putInt(challengeToken).put((byte) 6).array();
        }
        users.clear();
        passwords.clear();
        cards.clear();
        fobs.clear();
        return ByteBuffer.allocate(7).putShort(ProtocolConstants.CMD_RESET_LOCK).putInt(nextToken++).put((byte) 0).array();
    }

    /**
     * 0x3005: keyId, userId, open mode, time, token, auth block. Counts the opening (the app
     * records a Bluetooth opening itself). Reply: token, status, power.
     */
    private byte[] openDoor(ByteBuffer in) {
        String keyId = text(in, 40);
        Record record = new Record();
        record.userId = text(in, 20);
        record.openMode = in.get();
        record.openTime = in.getInt();
        int token = in.getInt();
        if (refused(token, auth(in), signCode(keyId, record.userId, token))) {
            return ByteBuffer.allocate(8).putShort(ProtocolConstants.CMD_OPEN_DOOR).putInt(challengeToken).put((byte) 6).put(power).array();
        }
        User user = users.get(record.userId);
        if (user != null) {
            user.openCount++;
        }
        return ByteBuffer.allocate(8).putShort(ProtocolConstants.CMD_OPEN_DOOR).putInt(nextToken++).put((byte) 0).put(power).array();
    }

    /**
     * 0x3007: lockId, userId, user index, token, auth block. The user is found by index, else by
     * userId; status 1 when the lock does not hold it.
     */
    private byte[] readLockUser(ByteBuffer in) {
        text(in, 40);
        String userId = text(in, 20);
        short index = in.getShort();
        User user = users.get(userId);
        for (User each : users.values()) {
            if (each.index == index) {
                user = each;
            }
        }
        if (user == null) {
            return ByteBuffer.allocate(3).putShort(ProtocolConstants.CMD_READ_LOCK_USER).put((byte) 1).array();
        }
        return ByteBuffer.allocate(40).putShort(ProtocolConstants.CMD_READ_LOCK_USER).put((byte) 0)
                .putShort((short) users.size()).putShort(user.index).put(text(user.userId, 20))
                .put(user.role).put(user.openMode).putShort((short) user.openCount)
                .putInt(user.startTime).putInt(user.expireTime).put((byte) 1).array();
    }

    /**
     * 0x300a: status, version, power, NB state and signal, IMEI, IMSI, seven counts, lock time.
     */
    private byte[] readLockInfo() {
        // The NB state, the signal, the IMEI and the IMSI are the same constants for every stub
        // lock, whereas a real lock's modem reports its own IMEI and IMSI. The second and seventh
        // counts are always 0, and the lock time is the host clock in seconds.
        return ByteBuffer.allocate(60).putShort(ProtocolConstants.CMD_READ_LOCK_INFO).put((byte) 0)
                .putInt(firmwareVersion).put(power).put((byte) 1).put((byte) -75)
                .put(text("860000000000001", 16)).put(text("460000000000001", 16))
                .putShort((short) users.size()).putShort((short) 0).putShort((short) fobs.size())
                .putShort((short) (100 - users.size())).putShort((short) records.size())
                .putShort((short) passwords.size()).putShort((short) 0)
                .putInt((int) (System.currentTimeMillis() / 1000L)).array();
    }

    /**
     * 0x300b: lockId, userId, file version, image size, CRC-16 of the image, token, auth block.
     * Reply: the upgrade token the data chunks carry, status.
     */
    private byte[] startFirmware(ByteBuffer in) {
        text(in, 40);
        text(in, 20);
        firmwareFileVersion = in.getInt();
        firmware = new byte[in.getInt()];
        firmwareCrc = in.getShort() & 0xffff;
        int token = in.getInt();
        if (refused(token, auth(in), serverCode(token))) {
            firmware = null;
            return ByteBuffer.allocate(7).putShort(ProtocolConstants.CMD_FIRMWARE_START).putInt(challengeToken).put((byte) 6).array();
        }
        firmwareToken = nextToken++;
        return ByteBuffer.allocate(7).putShort(ProtocolConstants.CMD_FIRMWARE_START).putInt(firmwareToken).put((byte) 0).array();
    }

    /**
     * 0x300c: token, image size, offset, chunk size, chunk. Every chunk is acknowledged; the last
     * one of an image whose CRC matches installs it.
     */
    private byte[] firmwareData(ByteBuffer in) {
        int token = in.getInt();
        in.getInt();
        int offset = in.getInt();
        int size = in.getInt();
        if (firmware != null && token == firmwareToken && offset >= 0 && offset + size <= firmware.length) {
            in.get(firmware, offset, size);
            if (offset + size == firmware.length && Crc16Utils.crc16(firmware, firmware.length) == firmwareCrc) {
                firmwareVersion = firmwareFileVersion;
                firmware = null;
            }
        }
        return ByteBuffer.allocate(3).putShort(ProtocolConstants.CMD_FIRMWARE_DATA).put((byte) 0).array();
    }

    /**
     * 0x3011: authUserId, fob id, keyId, password, token, auth block, comm key, sign key. Reply:
     * token, status.
     */
    private byte[] bindBlueKey(ByteBuffer in) {
        text(in, 20);
        fobs.add(text(in, 20));
        return ByteBuffer.allocate(7).putShort(ProtocolConstants.CMD_BIND_BLUE_KEY).putInt(nextToken++).put((byte) 0).array();
    }

    /**
     * Someone opens the lock at the lock itself (keypad, card or fob): the lock keeps a record
     * until the app fetches it.
     */
    public void openByHand(String userId, byte openMode) {
        Record record = new Record();
        record.userId = userId;
        record.openMode = openMode;
        record.openTime = (int) (System.currentTimeMillis() / 1000);
        records.add(record);
    }

    /**
     * 0x3021: answered with the open-door records held, which are then cleared.
     */
    private byte[] openRecords() {
        int count = Math.min(records.size(), 255);
        ByteBuffer out = ByteBuffer.allocate(4 + 25 * count).putShort(ProtocolConstants.CMD_READ_OPEN_RECORDS).put((byte) 0).put((byte) count);
        for (Record record : records.subList(0, count)) {
            out.put(text(record.userId, 20)).put(record.openMode).putInt(record.openTime);
        }
        records.subList(0, count).clear();
        recordsAnnounced = false;
        return out.array();
    }

    /**
     * 0x3030: sub-type, id (40), userId (20), then the sub-type's fields. Reply: cmd, sub-type,
     * status, then the sub-type's body.
     */
    private byte[] command(ByteBuffer in) {
        byte type = in.get();
        String keyId = text(in, 40);
        String userId = text(in, 20);
        ByteBuffer out = ByteBuffer.allocate(17 + 9 * (passwords.size() + cards.size()));
        out.putShort(ProtocolConstants.CMD_LOCK_SETTING).put(type).put((byte) 0);
        switch (type) {
            case ProtocolConstants.TYPE_SET_MUTE:
                muted = in.get() != 0;
                break;
            case ProtocolConstants.TYPE_SET_PASSWORD: {
                byte pwdNo = in.get();
                Password password = new Password();
                text(in, 20);
                password.useCount = in.get() & 0xff;
                int token = in.getInt();
                password.startTime = in.getInt();
                password.endTime = in.getInt();
                if (refused(token, auth(in), signCode(keyId, userId, token))) {
                    out.put(3, (byte) 6).putInt(challengeToken);
                } else if (password.useCount != 0) {
                    passwords.put(pwdNo, password);
                } else if (pwdNo == (byte) 0xff) {
                    passwords.clear();
                } else {
                    passwords.remove(pwdNo);
                }
                if (out.get(3) == 0) {
                    out.putInt(nextToken++);
                }
                break;
            }
            case ProtocolConstants.TYPE_QUERY_PASSWORDS:
                out.put((byte) passwords.size());
                for (Map.Entry<Byte, Password> entry : passwords.entrySet()) {
                    out.put(entry.getKey()).put((byte) entry.getValue().useCount);
                }
                break;
            case ProtocolConstants.TYPE_ADD_RF_CARD: {
                byte cardIndex = in.get();
                Card card = new Card();
                card.startTime = in.getInt();
                card.endTime = in.getInt();
                int token = in.getInt();
                if (refused(token, auth(in), signCode(keyId, userId, token))) {
                    out.put(3, (byte) 6).putInt(challengeToken).put(new byte[9]);
                    break;
                }
                cards.put(cardIndex, card);
                String cardNo = String.format("%08X", nextCardNo++);
                out.putInt(nextToken++).put((byte) 1).put(cardNo.getBytes(StandardCharsets.US_ASCII));
                break;
            }
            case ProtocolConstants.TYPE_QUERY_RF_CARDS:
                out.put((byte) cards.size());
                for (Map.Entry<Byte, Card> entry : cards.entrySet()) {
                    out.put(entry.getKey()).putInt(entry.getValue().startTime).putInt(entry.getValue().endTime);
                }
                break;
            case ProtocolConstants.TYPE_MANAGE_RF_CARD: {
                byte cardIndex = in.get();
                byte action = in.get();
                int startTime = in.getInt();
                int endTime = in.getInt();
                int token = in.getInt();
                Card card = cards.get(cardIndex);
                if (refused(token, auth(in), signCode(keyId, userId, token))) {
                    out.put(3, (byte) 6).putInt(challengeToken);
                    break;
                } else if (action == 1) {
                    cards.remove(cardIndex);
                } else if (action == 2 && card != null) {
                    card.startTime = startTime;
                    card.endTime = endTime;
                }
                out.putInt(nextToken++);
                break;
            }
            default:
                return unknown();
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    /**
     * 0x3091: lockId, keyId, authUserId (20), auth time, auth block. Reply: status, comm key, sign
     * key.
     */
    private byte[] privateKey(ByteBuffer in) {
        text(in, 40);
        text(in, 40);
        text(in, 20);
        int authTime = in.getInt();
        if (challenge && !Arrays.equals(auth(in), serverCode(authTime))) {
            return ByteBuffer.allocate(3).putShort(ProtocolConstants.CMD_GET_PRIVATE_KEY).put((byte) 6).array();
        }
        return ByteBuffer.allocate(35).putShort(ProtocolConstants.CMD_GET_PRIVATE_KEY).put((byte) 0).put(commKey).put(signKey).array();
    }

    /**
     * True (and a fresh challenge token issued) when challenge is set and the request does not
     * bring the last challenge token with its code.
     */
    private boolean refused(int token, byte[] auth, byte[] code) {
        if (!challenge || (token != 0 && token == challengeToken && Arrays.equals(auth, code))) {
            return false;
        }
        challengeToken = nextToken++;
        return true;
    }

    private byte[] serverCode(int token) {
        return CryptoUtils.md5(ByteBuffer.allocate(36 + name.length()).put(getRootKey().getBytes(StandardCharsets.UTF_8))
                .put(name.getBytes(StandardCharsets.UTF_8)).putInt(token).array());
    }

    private byte[] signCode(String keyId, String userId, int token) {
        byte[] key = keyId.getBytes(StandardCharsets.UTF_8);
        byte[] user = userId.getBytes(StandardCharsets.UTF_8);
        return CryptoUtils.md5(ByteBuffer.allocate(key.length + user.length + 20).put(key).put(user).putInt(token).put(signKey).array());
    }

    /**
     * Reads an auth block: its length byte, then the code.
     */
    private static byte[] auth(ByteBuffer in) {
        byte[] code = new byte[in.get() & 0xff];
        in.get(code);
        return code;
    }

    /**
     * The lock's answer to a command it does not know.
     */
    private static byte[] unknown() {
        return ByteBuffer.allocate(3).putShort(ProtocolConstants.CMD_UNKNOWN).put((byte) 1).array();
    }

    /**
     * Reads a zero-padded text field of size bytes.
     */
    private static String text(ByteBuffer in, int size) {
        byte[] bytes = new byte[size];
        in.get(bytes);
        int length = 0;
        while (length < size && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /**
     * Zero-pads a text into size bytes; null gives zeros.
     */
    private static byte[] text(String value, int size) {
        byte[] field = new byte[size];
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, size));
        }
        return field;
    }

    private static class User {
        short index;
        String userId;
        byte role;
        byte openMode;
        int openCount;
        int startTime;
        int expireTime;
    }

    private static class Password {
        int useCount;
        int startTime;
        int endTime;
    }

    private static class Card {
        int startTime;
        int endTime;
    }

    private static class Record {
        String userId;
        byte openMode;
        int openTime;
    }
}
