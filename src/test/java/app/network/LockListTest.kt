/*
 * Checks that RemoteRepository.getMyLocks keeps the lock list in local storage together with the
 * server's version, and answers from that storage once the server is gone. Each fetch of a changed
 * list must update the version stored in AppPrefs. The last steps stop the server, which the test
 * server shared through TestHost then no longer serves.
 */
package app.network

import app.data.local.LockCache
import app.lock.AppPrefs
import app.lock.UserSession
import com.obtetec.smartlock.TestHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** On its own, because it stops the server. */
@RunWith(RobolectricTestRunner::class)
class LockListTest {

    private val server = TestHost.server()
    private val repository = RemoteRepository.getInstance()

    @Test
    fun theLockListIsStoredByVersionAndServedOfflineFromTheStore() {
        server.addUser("13700000003", "pw", "Zhou", 1)
        server.addLock("LOCK0000000000000001", "AA:BB:CC:00:00:01", "13700000003", "101", "Road 1")
        UserSession.getInstance().saveUser(runBlocking {
            repository.login(mapOf("phoneNumber" to "13700000003", "password" to "pw"))
        }.data)
        val page = mapOf("page" to 1, "pageSize" to 10, "phoneNumber" to "13700000003")

        val first = runBlocking { repository.getMyLocks(page) }
        assertEquals(listOf("LOCK0000000000000001"), first.data.lockInfoList.map { it.lockId })
        // The version the server sent is stored along with the list.
        assertEquals(first.data.version, AppPrefs.getLockDataVersion())

        server.addLock("LOCK0000000000000002", "AA:BB:CC:00:00:02", "13700000003", "102", "Road 1")
        val second = runBlocking { repository.getMyLocks(page) }
        // A new lock gives the list a new version, and that one is stored.
        assertNotEquals(first.data.version, second.data.version)
        assertEquals(second.data.version, AppPrefs.getLockDataVersion())

        // Logging out empties the store with its version, so the same list is stored again.
        LockCache.getInstance().clearUserData()
        // Fetched once more while the server runs, so the emptied store is filled again before the
        // server stops.
        runBlocking { repository.getMyLocks(page) }
        server.stop()
        val offline = runBlocking { repository.getMyLocks(page) }
        // With the server stopped the answer still has code 0, served from the store.
        assertEquals(0, offline.code)
        // Sorted, since the stored order is not part of the check.
        assertEquals(
            listOf("LOCK0000000000000001", "LOCK0000000000000002"),
            offline.data.lockInfoList.map { it.lockId }.sorted()
        )
    }
}
