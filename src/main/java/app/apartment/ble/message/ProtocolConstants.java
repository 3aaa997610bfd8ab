package app.apartment.ble.message;

/**
 * Command ids are written first in every packet as BasePacket.cmdId, a big-endian short. The TYPE_
 * values are single bytes. Each name just repeats its hex value.
 */
public class ProtocolConstants {

    public static final short CMD_300B = 0x300b;
    public static final short CMD_300C = 0x300c;
    public static final short CMD_3005 = 0x3005;
    public static final short CMD_300A = 0x300a;
    public static final short CMD_3090 = 0x3090;
    public static final short CMD_3091 = 0x3091;
    public static final short CMD_3001 = 0x3001;
    public static final short CMD_3002 = 0x3002;
    public static final short CMD_3004 = 0x3004;
    public static final short CMD_3021 = 0x3021;
    public static final short CMD_3010 = 0x3010;
    public static final short CMD_3011 = 0x3011;
    public static final short CMD_3007 = 0x3007;
    public static final short CMD_3020 = 0x3020;
    public static final short CMD_3030 = 0x3030;
    public static final short CMD_30FF = 0x30ff;

    public static final byte TYPE_03 = 3;

    public static final byte TYPE_05 = 5;

    public static final byte TYPE_0C = 0x0C;

    public static final byte TYPE_0F = 0x0F;

    public static final byte TYPE_10 = 0x10;

    public static final byte TYPE_11 = 0x11;

}
