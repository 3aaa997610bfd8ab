/*
 * Builds the sub-typed 0x3030 payload. Each setup method picks a sub-type, lays out a body through
 * start, appends its own fields, adds the auth block through auth where needed, and stores the
 * finished array in body. toBytes later puts cmdId and the type byte in front of it. One setup
 * method must run before toBytes. A second setup call replaces both type and body, so the frame
 * carries only the last command.
 */
package app.apartment.ble.message;

import java.nio.ByteBuffer;

/**
 * Command 0x3030, shared by passwords, RF cards and mute. Each setup method stores its
 * ProtocolConstants.TYPE_ sub-type and writes its arguments, in order, after the 40-byte id and
 * the 20-byte user id: texts zero-padded, ints big-endian, the auth block last.
 */
public class CommandFrame extends BasePacket {
    public byte type;
    public byte[] body;

    public CommandFrame() {
    }

    @Override
    public byte[] toBytes() {
        // 3 = 2 cmdId + 1 type. A setup method must run first.
        ByteBuffer buffer = ByteBuffer.allocate(3 + body.length);
        buffer.putShort(cmdId);
        buffer.put(type);
        buffer.put(body);
        return buffer.array();
    }

    /**
     * Mute: lockId, userId, muteFlag.
     */
    public void setupMute(String lockId, String userId, byte muteFlag) {
        // The body is 61 bytes: 60 for the two ids plus the single mute flag.
        body = start(ProtocolConstants.TYPE_SET_MUTE, lockId, userId, 1).put(muteFlag).array();
    }

    /**
     * Set a password; a use count of 0 deletes it, pwdNo 0xff addresses all of them.
     */
    public void setupPassword(String keyId, String userId, byte pwdNo, String pwd, byte useCount, int token, int startTime, int endTime, byte authLen, byte[] authCode) {
        // rest 35 = 1 pwdNo + 20 pwd + 1 useCount + 4 token + 4 start + 4 end + 1 authLen. With
        // authLen 16 the body is 60 + 35 + 16 = 111 bytes.
        ByteBuffer buffer = start(ProtocolConstants.TYPE_SET_PASSWORD, keyId, userId, 35 + (authLen & 0xff));
        buffer.put(pwdNo).put(text(pwd, 20)).put(useCount).putInt(token).putInt(startTime).putInt(endTime);
        body = auth(buffer, authLen, authCode);
    }

    /**
     * Query the passwords.
     */
    public void setupQueryPasswords(String keyId, String userId) {
        body = start(ProtocolConstants.TYPE_QUERY_PASSWORDS, keyId, userId, 0).array();
    }

    /**
     * Add an RF card.
     */
    public void setupAddRfCard(String keyId, String userId, byte cardIndex, int startTime, int endTime, int token, byte authLen, byte[] authCode) {
        // rest 14 = 1 cardIndex + 4 start + 4 end + 4 token + 1 authLen. Here the token comes
        // after the times, unlike in setupPassword.
        ByteBuffer buffer = start(ProtocolConstants.TYPE_ADD_RF_CARD, keyId, userId, 14 + (authLen & 0xff));
        buffer.put(cardIndex).putInt(startTime).putInt(endTime).putInt(token);
        body = auth(buffer, authLen, authCode);
    }

    /**
     * Manage an RF card: action 1 deletes it, 2 changes its validity.
     */
    public void setupManageRfCard(String keyId, String userId, byte cardIndex, byte action, int startTime, int endTime, int token, byte authLen, byte[] authCode) {
        // rest 15 is the 14 of setupAddRfCard plus the action byte.
        ByteBuffer buffer = start(ProtocolConstants.TYPE_MANAGE_RF_CARD, keyId, userId, 15 + (authLen & 0xff));
        buffer.put(cardIndex).put(action).putInt(startTime).putInt(endTime).putInt(token);
        body = auth(buffer, authLen, authCode);
    }

    /**
     * Query the RF cards.
     */
    public void setupQueryRfCards(String keyId, String userId) {
        body = start(ProtocolConstants.TYPE_QUERY_RF_CARDS, keyId, userId, 0).array();
    }

    private ByteBuffer start(byte type, String id, String userId, int rest) {
        this.type = type;
        // 60 covers the 40-byte id and the 20-byte user id. rest must count every byte the caller
        // will put; a smaller value makes put throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(60 + rest);
        buffer.put(text(id, 40));
        buffer.put(text(userId, 20));
        return buffer;
    }

    /**
     * The length byte and the auth code; a null code is sent as authLen zero bytes.
     */
    private byte[] auth(ByteBuffer buffer, byte authLen, byte[] authCode) {
        buffer.put(authLen);
        // A non-null authCode must be exactly authLen bytes, because the buffer was sized from
        // authLen. A longer code throws BufferOverflowException, and a shorter one leaves zeros at
        // the end.
        buffer.put(authCode == null ? new byte[authLen & 0xff] : authCode);
        return buffer.array();
    }

    /**
     * Zero-pads into size bytes. Longer platform-charset input makes arraycopy throw, and null
     * leaves zeros.
     */
    private static byte[] text(String value, int size) {
        byte[] field = new byte[size];
        if (value != null) {
            byte[] bytes = value.getBytes();
            System.arraycopy(bytes, 0, field, 0, bytes.length);
        }
        return field;
    }
}
