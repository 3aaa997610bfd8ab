/*
 * Drives each LockUtils job against StubLock and the test server through LockTestHost.job, and
 * checks both the reported codes and what changed on the lock or the server. Every test logs a new
 * user in first and calls finish() afterwards, so the locks, BleManager devices and LockUtils
 * state of one test don't reach the next. Code 0 is the success report throughout; other codes are
 * asserted only where a test expects them.
 */
package app.lock

import app.apartment.ble.session.LockCommandManager
import app.lock.LockTestHost.bean
import app.lock.LockTestHost.job
import app.lock.LockTestHost.lockInRange
import com.clj.fastble.BleManager
import com.obtetec.smartlock.TestHost
import com.obtetec.smartlock.model.bean.BlueKeyBean
import com.obtetec.smartlock.model.bean.FirmwareBean
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.PasswordBean
import com.obtetec.smartlock.model.bean.RFCardBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Each LockUtils job as the screens start it, against the stand-in lock and server.
 */
@RunWith(RobolectricTestRunner::class)
class LockUtilsTest {
    /**
     * A singleton: every test drives the same instance, and finish() shuts it down after each
     * test.
     */
    private val lockUtils = LockUtils.getInstance()
    private lateinit var phone: String

    @Before
    fun logIn() {
        phone = LockTestHost.login()
    }

    @After
    fun finish() = LockTestHost.finish()

    @Test
    fun opensTheDoorAndReportsThePower() {
        val lock = lockInRange(true)
        // bean() gives the lock as the home list has it; the reported bean carries the power read
        // from the lock.
        val reported = job { lockUtils.openDoor(bean(lock), it) }
        assertEquals(listOf(0), reported.codes)
        assertEquals(90.toByte(), reported.lock?.power)
    }

    @Test
    fun addsReadsAndDeletesALockUser() {
        val lock = lockInRange(true)
        val tenant = "13900000001"
        // A key for a second user, so the lock user added below has a server key to match.
        val keyId = LockTestHost.server().addKey(lock.name, tenant, 3, phone, "2030-01-01 00:00:00", "2031-01-01 00:00:00")
        // Built anew for each job with the same key fields the server holds, so every job starts
        // from the same bean.
        fun tenantBean() = LockBean().apply {
            lockId = lock.name
            mac = lock.mac
            deviceType = 3
            keyBean = KeyBean().apply {
                this.keyId = keyId
                userId = tenant
                authUserId = phone
                lockId = lock.name
                openMode = 3
                startDate = "2030-01-01 00:00:00"
                expireDate = "2031-01-01 00:00:00"
            }
        }
        assertEquals(0, job { lockUtils.addUser(tenantBean(), it) }.code)

        val read = job { lockUtils.readLockUser(tenantBean(), it) }
        assertEquals(0, read.code)
        assertEquals(tenant, read.lock?.lockUser?.userId)
        assertEquals("2031-01-01 00:00:00", read.lock?.lockUser?.expireDate)

        assertEquals(0, job { lockUtils.deleteUser(tenantBean(), it) }.code)
        // Once deleted, the same user reads back with code 1 instead of 0.
        assertEquals(1, job { lockUtils.readLockUser(tenantBean(), it) }.code)
    }

    @Test
    fun readsTheLockInfoAndResetsTheLock() {
        val lock = lockInRange(true)
        val info = job { lockUtils.readLockInfo(bean(lock), it) }.lock!!
        assertEquals("1.0.0.0", info.softVersion)
        assertEquals("860000000000001", info.nbIMEI)
        // One app user, the landlord, before the reset and none after it.
        assertEquals(1, info.appUserCount)

        assertEquals(0, job { lockUtils.resetLock(bean(lock), it) }.code)
        assertEquals(0, job { lockUtils.readLockInfo(bean(lock), it) }.lock!!.appUserCount)
    }

    @Test
    fun theRecordsOfOpeningsAtTheLockGoToTheServer() {
        val lock = lockInRange(true)
        // An opening made at the lock itself, kept by the lock until the app reads it out.
        lock.openByHand("13900000009", 2)
        assertEquals(0, job { lockUtils.readLockInfo(bean(lock), it) }.code)
        // TestHost.waitFor polls until a record row for this lock exists.
        val record = TestHost.waitFor { LockTestHost.server().rows("records").firstOrNull { it["lockId"] == lock.name } }
        assertEquals("13900000009", record["userId"])
        assertEquals(2, record["openMode"])
    }

    @Test
    fun mutesTheLock() {
        val lock = lockInRange(true)
        val reported = job { lockUtils.setMute(bean(lock).apply { muteFlag = 1 }, it) }
        assertEquals(0, reported.code)
        assertTrue(lock.muted)
    }

    @Test
    fun addsListsAndDeletesKeypadPasswords() {
        val lock = lockInRange(true)
        val password = PasswordBean().apply {
            pwdNo = 2
            pwd = "135790"
            useCountLimit = 5
            startTime = "2030-01-01 00:00:00"
            endTime = "2031-01-01 00:00:00"
        }
        assertEquals(0, job { lockUtils.addPassword(bean(lock).apply { passwordBean = password }, it) }.code)
        val listed = job { lockUtils.queryPassword(bean(lock), it) }.lock!!.passwordBeanList
        // Nothing used yet, so the remaining count equals the limit of 5.
        assertEquals(listOf(2.toByte() to 5.toShort()), listed.map { it.pwdNo to it.useCountRemain })

        // Deletes with the bean exactly as the lock listed it.
        assertEquals(0, job { lockUtils.deletePassword(bean(lock).apply { passwordBean = listed[0] }, it) }.code)
        assertEquals(emptyList<PasswordBean>(), job { lockUtils.queryPassword(bean(lock), it) }.lock!!.passwordBeanList)
    }

    @Test
    fun addsListsAndDeletesRfCards() {
        val lock = lockInRange(true)
        val card = RFCardBean().apply {
            cardIndex = 3
            startTime = "2030-01-01 00:00:00"
            endTime = "2031-01-01 00:00:00"
        }
        assertEquals(0, job { lockUtils.addRF(bean(lock).apply { rfCardBean = card }, it) }.code)
        val listed = job { lockUtils.queryRfCard(bean(lock), it) }.lock!!.rfCardList
        assertEquals(listOf(Triple(3.toByte(), card.startTime, card.endTime)), listed.map { Triple(it.cardIndex, it.startTime, it.endTime) })

        // Only the index and action 1 are set, and manageRfCards removes the card with them.
        val delete = RFCardBean().apply { cardIndex = 3; action = 1 }
        assertEquals(0, job { lockUtils.manageRfCards(bean(lock).apply { rfCardBean = delete }, it) }.code)
        assertEquals(emptyList<RFCardBean>(), job { lockUtils.queryRfCard(bean(lock), it) }.lock!!.rfCardList)
    }

    @Test
    fun readsBindsAndTakesBackAFob() {
        val lock = lockInRange(true)
        // An empty BlueKeyBean is filled from the fob the lock reads; the reported key has open
        // mode 4 and is bound on the server.
        val bound = job { lockUtils.readBlueKey(bean(lock).apply { blueKeyBean = BlueKeyBean() }, it) }
        assertEquals(0, bound.code)
        assertEquals(4.toByte(), bound.lock!!.keyBean.openMode)
        val fob = bound.lock!!.blueKeyBean
        assertEquals(lock.blueKeyId, fob.blueKeyId)
        assertTrue(LockTestHost.server().rows("fobs").any { it["bindKeyId"] == fob.blueKeyId })
        assertEquals(1, job { lockUtils.readLockInfo(bean(lock), it) }.lock!!.bleKeyCount)

        // Taking the fob back under the lock's challenge, with the server's code.
        lock.challenge = true
        // Taking back needs the key id from the bind, the landlord's phone and the lock id on the
        // fob.
        fob.keyId = bound.lock!!.keyBean.keyId
        fob.authUserId = phone
        fob.lockId = lock.name
        val taken = job { lockUtils.takeBackBlueKey(bean(lock).apply { keyBean = fob.toKeyBean(); blueKeyBean = fob }, it) }
        assertEquals(0, taken.code)
        // Turned off again so the following read runs without the challenge.
        lock.challenge = false
        assertEquals(0, job { lockUtils.readLockInfo(bean(lock), it) }.lock!!.bleKeyCount)
    }

    @Test
    fun uploadsFirmwareInChunksWithProgress() {
        val lock = lockInRange(true)
        // Seed 7 gives the same 2500 bytes every run.
        val image = ByteArray(2500).also { Random(7).nextBytes(it) }
        val firmware = FirmwareBean().apply {
            fileVersion = 0x02000100
            data = image
            fileSize = image.size
        }
        val reported = job { lockUtils.upgradeFirmware(bean(lock).apply { firmwareBean = firmware }, it) }
        // The job reports three times, each with 0, and the lock then holds the file version.
        assertEquals(listOf(0, 0, 0), reported.codes)
        assertEquals(0x02000100, lock.firmwareVersion)
    }

    @Test
    fun eachReplyIsReassembledFromItsNotifications() {
        val lock = lockInRange(true)
        for (chunk in listOf(16, 20, 512)) {
            // The lock splits each reply into notifications of this many bytes; the same reading
            // must come back at every size.
            lock.chunk = chunk
            assertEquals("1.0.0.0", job { lockUtils.readLockInfo(bean(lock), it) }.lock!!.softVersion)
        }
    }

    @Test
    fun aChallengingLockIsAnsweredWithTheServersAndTheSignKeysCodes() {
        // No private key yet and no root key on the server: the lock hands its root key over first.
        val lock = lockInRange(false)
        lock.challenge = true
        assertEquals(0, job { lockUtils.openDoor(bean(lock), it) }.code)
        // Code 0 alone is not enough: the server's locks row must hold the lock's root key
        // afterwards.
        assertTrue(LockTestHost.server().rows("locks").any { it["lockId"] == lock.name && it["rootKey"] == lock.rootKey })

        // A delete after the challenge stays a delete (use count 0), an add an add.
        val password = PasswordBean().apply { pwdNo = 4; pwd = "246810" }
        assertEquals(0, job { lockUtils.addPassword(bean(lock).apply { passwordBean = password }, it) }.code)
        // Added without a use count limit, the password lists 3 remaining.
        assertEquals(listOf(4.toByte() to 3.toShort()), job { lockUtils.queryPassword(bean(lock), it) }.lock!!.passwordBeanList.map { it.pwdNo to it.useCountRemain })
        // Only pwdNo is set on the delete bean.
        assertEquals(0, job { lockUtils.deletePassword(bean(lock).apply { passwordBean = PasswordBean().apply { pwdNo = 4 } }, it) }.code)
        assertEquals(emptyList<PasswordBean>(), job { lockUtils.queryPassword(bean(lock), it) }.lock!!.passwordBeanList)
    }

    @Test
    fun aSilentLockTimesOutAndShutdownStopsTheJob() {
        val lock = lockInRange(true)
        lock.silent = true
        // A silent lock never answers; job(10) moves the clock 10 ms a round so the timeout,
        // reported as -80, comes sooner.
        assertEquals(listOf(-80), job(10) { lockUtils.openDoor(bean(lock), it) }.codes)

        var reports = 0
        // The connection's state holder; sent is its state before the job starts, and the loop
        // waits until that changes.
        val session = LockCommandManager.getInstance().connection.state
        val sent = session.state
        lockUtils.openDoor(bean(lock)) { _, _ -> reports++ }
        val end = System.currentTimeMillis() + 10_000
        while (session.state == sent && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
            Thread.sleep(1)
        }
        assertNotEquals(sent, session.state)
        // The job is still running when shutdown is called.
        assertTrue(lockUtils.isActive)
        lockUtils.shutdown()
        // Five seconds of looper time let any delayed work of the job fall due after shutdown.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS)
        assertFalse(lockUtils.isActive)
        assertFalse(BleManager.getInstance().isConnected(lock.mac))
        // The callback never ran: a job that is shut down reports nothing.
        assertEquals(0, reports)
    }
}
