package app.apartment.ble.message;

/**
 * Command ids are written first in every packet as BasePacket.cmdId, a big-endian short. The TYPE_
 * values are single bytes, the sub-types of CMD_LOCK_SETTING. Each name says what its command does.
 */
public class ProtocolConstants {

    public static final short CMD_FIRMWARE_START = 0x300b;
    public static final short CMD_FIRMWARE_DATA = 0x300c;
    public static final short CMD_OPEN_DOOR = 0x3005;
    public static final short CMD_READ_LOCK_INFO = 0x300a;
    public static final short CMD_GET_PUBLIC_KEY = 0x3090;
    public static final short CMD_GET_PRIVATE_KEY = 0x3091;
    public static final short CMD_ADD_USER = 0x3001;
    public static final short CMD_DELETE_USER = 0x3002;
    public static final short CMD_RESET_LOCK = 0x3004;
    public static final short CMD_READ_OPEN_RECORDS = 0x3021;
    public static final short CMD_READ_BLUE_KEY = 0x3010;
    public static final short CMD_BIND_BLUE_KEY = 0x3011;
    public static final short CMD_READ_LOCK_USER = 0x3007;
    public static final short CMD_RECORDS_NOTICE = 0x3020;
    public static final short CMD_LOCK_SETTING = 0x3030;
    public static final short CMD_UNKNOWN = 0x30ff;

    public static final byte TYPE_SET_PASSWORD = 3;

    public static final byte TYPE_QUERY_PASSWORDS = 5;

    public static final byte TYPE_SET_MUTE = 0x0C;

    public static final byte TYPE_ADD_RF_CARD = 0x0F;

    public static final byte TYPE_QUERY_RF_CARDS = 0x10;

    public static final byte TYPE_MANAGE_RF_CARD = 0x11;

}
