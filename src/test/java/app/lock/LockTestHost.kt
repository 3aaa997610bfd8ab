/*
 * Helpers the lock tests share, and the order they need: login() first, since lockInRange() and
 * bean() use the logged-in phone, then job() for each LockUtils call, and finish() after each
 * test. One counter keeps every phone, lock name and MAC unique within a run. The locks list
 * remembers what finish() must take out of BleManager.
 */
package app.lock

import app.data.local.LockCache
import app.network.RemoteRepository
import com.clj.fastble.BleManager
import com.obtetec.smartlock.TestHost
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper
import stublock.StubLock
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/**
 * What lock tests need: the stand-in server (TestHost's), a logged-in user, stand-in locks in range
 * of the FastBle stand-in, and the main looper run with its clock while LockUtils waits on them.
 */
object LockTestHost {
    private var count = 0
    private val locks = mutableListOf<StubLock>()

    /** The codes a job reported, in order, and the lock bean of the last report. */
    class Reported(val codes: List<Int>, val lock: LockBean?) {
        // Throws if codes is empty; job() only returns after at least one report.
        val code: Int get() = codes.last()
    }

    @JvmStatic
    fun server(): StubServer = TestHost.server()

    /**
     * Registers a new user on the server and logs it in: the session holds the user and its token
     * as the login screen leaves them. Returns the phone.
     */
    @JvmStatic
    fun login(): String {
        // Shares count with lockInRange, so count 12 gives a phone ending in 0012 and no lock
        // takes the same number.
        val phone = "1360000%04d".format(++count)
        server().addUser(phone, "pw", "User $count", 1)
        val user = runBlocking {
            RemoteRepository.getInstance().login(mapOf("phoneNumber" to phone, "password" to "pw"))
        }
        UserSession.getInstance().saveUser(user.data)
        return phone
    }

    /**
     * A new stand-in lock (device type 3) in range, installed on the server with the logged-in user
     * as landlord. With keyKnown the app holds its private key, as after a first opening.
     */
    @JvmStatic
    fun lockInRange(keyKnown: Boolean): StubLock {
        val n = ++count
        // The MAC's last two octets are n split into bytes: n 300 gives 01:2C, unique up to 65535
        // locks.
        val lock = StubLock("TMC_A1B2C3%06d".format(n), "C0:00:00:00:%02X:%02X".format(n / 256, n % 256))
        // The landlord is whoever is logged in, so login() must come first.
        server().addLock(lock.name, lock.mac, UserSession.getInstance().phone, "Room $n", "Road $n")
        BleManager.addDevice(lock)
        locks.add(lock)
        // Without it the app holds no key for the lock, as before its first opening.
        if (keyKnown) {
            LockCache.getInstance().savePrivateKey(PrivateKeyBean().apply {
                lockId = lock.name
                commKey = lock.commKey
                signKey = lock.signKey
            })
        }
        return lock
    }

    /**
     * The lock as the home list hands it to the screens.
     */
    @JvmStatic
    fun bean(lock: StubLock): LockBean {
        val page = mapOf("page" to 1, "pageSize" to 100, "phoneNumber" to UserSession.getInstance().phone)
        // Only the first 100 of the user's locks are fetched; first throws NoSuchElementException
        // if the lock is not among them.
        val list = runBlocking { RemoteRepository.getInstance().getMyLocks(page) }.data.lockInfoList
        return list.first { it.lockId == lock.name }
    }

    /**
     * Starts a LockUtils job and runs the main looper, its clock stepMs a round, until the job has
     * reported and LockUtils is idle again.
     */
    @JvmStatic
    @JvmOverloads
    fun job(stepMs: Long = 1, start: (callback: (Int, LockBean) -> Unit) -> Unit): Reported {
        val codes = mutableListOf<Int>()
        var last: LockBean? = null
        start { code, lock ->
            codes.add(code)
            last = lock
        }
        val end = System.currentTimeMillis() + 20_000
        // Waits for a report and for LockUtils to be idle, so work that goes on after the callback
        // still ends before the next job starts.
        while (codes.isEmpty() || LockUtils.getInstance().isActive) {
            check(System.currentTimeMillis() < end) { "no report; reported so far: $codes" }
            // Moves the main looper clock stepMs a round so timeouts posted there come due; a
            // larger step reaches a long timeout in fewer rounds.
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            // Gives threads outside the main looper time to move on between rounds.
            Thread.sleep(1)
        }
        // Runs what the last round posted, without moving the clock.
        ShadowLooper.idleMainLooper()
        return Reported(codes, last)
    }

    /** Ends the test's lock work: LockUtils shut down, its locks out of range. */
    @JvmStatic
    fun finish() {
        // LockUtils shuts down before its locks leave range, and the looper is idled last so
        // posted work runs before the next test.
        LockUtils.getInstance().shutdown()
        locks.forEach { BleManager.removeDevice(it) }
        locks.clear()
        ShadowLooper.idleMainLooper()
    }
}
