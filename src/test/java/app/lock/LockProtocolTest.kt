/*
 * Checks the lock wire format through SecureFrame, the CryptoUtils ciphers and two request
 * packets. frame() and decode() set the same lock id and hex key, so every round trip depends on
 * both sides sharing them. encode writes a header, the payload as the chosen mode enciphers it,
 * and a trailing CRC. The assertions read that layout back with a ByteBuffer.
 */
package app.lock

import app.apartment.ble.message.LockInfoPacket
import app.apartment.ble.message.NamePacket
import app.apartment.ble.message.ProtocolConstants
import app.apartment.ble.message.SecureFrame
import app.util.Crc16Utils
import com.obtetec.libprotocol.utils.CryptoUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

/**
 * The frame and cipher rules the lock commands rest on.
 */
@RunWith(RobolectricTestRunner::class)
class LockProtocolTest {
    private val lockId = "TMC_0123456789AB"
    private val commKey = "00112233445566778899AABBCCDDEEFF"

    private fun frame(mode: Int, payload: ByteArray) = SecureFrame().apply {
        setEncryptMode(mode.toByte())
        setMessageType(7)
        setKey(lockId)
        setHexKey(commKey)
        setPayload(payload)
    }.encode()

    private fun decode(bytes: ByteArray) = SecureFrame().apply {
        setKey(lockId)
        setHexKey(commKey)
        decodeBytes(bytes)
    }

    @Test
    fun aFrameCarriesItsHeaderBothLengthsAndACrcOverTheRest() {
        // The CRC routine must give this check value for the nine digits before the frame CRC
        // below can be trusted to mean anything.
        assertEquals(0x2189, Crc16Utils.crc16("123456789".toByteArray(), 9))

        val payload = ByteArray(300) { it.toByte() }
        val bytes = frame(3, payload)
        val buffer = ByteBuffer.wrap(bytes)
        // ByteBuffer reads big-endian, so these fields sit in the frame most significant byte
        // first.
        assertEquals(0xEF01EE02.toInt(), buffer.getInt())
        assertEquals(1, buffer.get().toInt())
        assertEquals(7, buffer.getShort().toInt())
        assertEquals(0x13, buffer.get().toInt())
        // One int holds two 16-bit lengths: 304 in the high half, the bytes stored, and 300 in the
        // low half, the payload's; 304 is 300 rounded up to a multiple of 16.
        assertEquals(304 shl 16 or 300, buffer.getInt())
        // The header is 4 + 1 + 2 + 1 + 4 = 12 bytes and the CRC 2, so 14 bytes come on top of the
        // 304.
        assertEquals(14 + 304, bytes.size)
        // The CRC covers every byte before it and is read at an absolute index, which leaves the
        // buffer position alone.
        assertEquals(Crc16Utils.crc16(bytes, bytes.size - 2).toShort(), buffer.getShort(bytes.size - 2))

        val decoded = decode(bytes)
        assertEquals(7, decoded.messageType.toInt())
        // The decoded payload may run to the stored length, so only its first 300 bytes are
        // compared.
        assertArrayEquals(payload, decoded.payload.copyOf(300))
    }

    @Test
    fun eachCipherModeRoundTripsAndTheStandardVectorsHold() {
        val sm4 = CryptoUtils.hexStr2Byte("0123456789abcdeffedcba9876543210")
        assertEquals("681EDF34D206965E86B3E94F536E4246", CryptoUtils.byte2HexStr(CryptoUtils.sm4Enc(sm4, 16, sm4)).uppercase())
        assertArrayEquals(sm4, CryptoUtils.sm4Dec(CryptoUtils.sm4Enc(sm4, 16, sm4), 16, sm4))
        val aesKey = CryptoUtils.hexStr2Byte("009e604a6e419cd6a010ed980eea3d8a")
        val aesPlain = CryptoUtils.hexStr2Byte("00112233445566778899aabbccddeeff")
        assertEquals("69AB6CAA16042C634139F9256B9CD6D8", CryptoUtils.byte2HexStr(CryptoUtils.aesEnc(aesPlain, 16, aesKey)).uppercase())
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", CryptoUtils.byte2HexStr(CryptoUtils.md5(ByteArray(0))).uppercase())

        val payload = ByteArray(37) { (it * 7).toByte() }
        for (mode in 0..3) {
            val bytes = frame(mode, payload)
            // Bytes from offset 12 up to the CRC are the payload as sent.
            val cipher = bytes.copyOfRange(12, bytes.size - 2)
            // Mode 0 leaves the payload as it is; every other mode must change its first 37 bytes,
            // and all four modes must decode back to it.
            if (mode == 0) assertArrayEquals(payload, cipher) else assertNotEquals(payload.toList(), cipher.take(37))
            assertArrayEquals("mode $mode", payload, decode(bytes).payload.copyOf(37))
        }
    }

    @Test
    fun requestsHoldExactlyTheirFieldsAndFullFieldsDecodeWhole() {
        val open = LockInfoPacket().apply {
            setCmdId(ProtocolConstants.CMD_OPEN_DOOR)
            setKeyId(lockId)
            setUserId("13800000001")
            setAuthLen(16)
            setAuthCode(ByteArray(16) { 1 })
        }
        // A fixed 72 bytes plus the 16 auth code bytes.
        assertEquals(72 + 16, open.toBytes().size)

        // Setting a 20-character id and then the 16-character one checks that none of the longer
        // id is left behind in the field at bytes 2 to 42.
        val name = NamePacket().also { it.setLockId("TMC_LONGER_NAME_0001"); it.setLockId(lockId) }
        assertEquals(lockId, ByteArrayUtils.decodeNullTerminated(name.toBytes().copyOfRange(2, 42)))
        // Without a zero byte the whole array is decoded.
        assertEquals("860000000000001X", ByteArrayUtils.decodeNullTerminated("860000000000001X".toByteArray()))
    }
}
