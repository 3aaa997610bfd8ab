/*
 * Runs MainActivity with Robolectric and checks the home tab's LockFragment against the test
 * server and StubLock. launch() must follow login() so the fragment loads that user's locks.
 * waitFor polls until the list, the records table or a view holder reaches the expected state.
 * Opening from a card talks to the lock through BleManager and writes a record whose status shows
 * the outcome, and push events posted on RxBus change the list.
 */
package app.lock.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lock.AppPrefs
import app.lock.LockTestHost
import app.lock.RxBus
import app.lock.UserSession
import app.model.event.PushMessageEvent
import app.model.store.LockStore
import app.network.RemoteRepository
import com.clj.fastble.BleManager
import com.obtetec.smartlock.R
import com.obtetec.smartlock.TestHost
import com.obtetec.smartlock.ui.MainActivity
import com.obtetec.smartlock.ui.Screens.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stublock.StubLock

/**
 * The home tab as MainActivity shows it after login: the lock cards, paging, opening a lock, push
 * messages and the device token.
 */
@RunWith(RobolectricTestRunner::class)
class LockFragmentTest {

    /**
     * Shared with LockTestHost, so locks added here and there are on the same server.
     */
    private val server = TestHost.server()
    private lateinit var home: LockFragment

    @After
    fun finish() = LockTestHost.finish()

    /**
     * setup() takes the activity through create, start and resume; single() fails if there is no
     * LockFragment or more than one.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        home = it.supportFragmentManager.fragments.filterIsInstance<LockFragment>().single()
    }

    private val cards get() = home.requireView().findViewById<RecyclerView>(R.id.lock_recycler_view)
    private fun shown(id: Int) = home.requireView().findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Null until the RecyclerView has laid out a holder for that position.
     */
    private fun card(position: Int) = cards.findViewHolderForAdapterPosition(position)?.itemView

    @Test
    fun theListPagesOnAtItsEnd() {
        val phone = LockTestHost.login()
        // 101 locks, so the first page, 100 cards as asserted, leaves one over.
        for (n in 1..101) server.addLock("TMC_PAGE%08d".format(n), "C1:00:00:00:00:%02X".format(n), phone, "Room $n", "Road")
        launch()
        waitFor(1) { cards.adapter!!.itemCount == 100 }
        assertEquals(1, LockStore.getInstance().getPage())

        // Scrolling to the last card of page 1 makes the fragment load page 2.
        cards.scrollToPosition(99)
        waitFor(1) { cards.adapter!!.itemCount == 101 }
        assertEquals(2, LockStore.getInstance().getPage())
        // No lock is listed twice once the second page is added.
        assertEquals(101, LockStore.getInstance().getLocks().map { it.lockId }.distinct().size)
    }

    @Test
    fun anEmptyListShowsSoAndARefreshBringsNewLocks() {
        val phone = LockTestHost.login()
        launch()
        waitFor(1) { shown(R.id.view_empty) }
        assertEquals(0, cards.adapter!!.itemCount)

        server.addLock("TMC_EMPTY0000001", "C2:00:00:00:00:01", phone, "Room 1", "Road")
        // The refresh must fetch again; the new card appears without a relaunch.
        home.refreshLocks()
        waitFor(1) { cards.adapter!!.itemCount == 1 }
        assertFalse(shown(R.id.view_empty))
    }

    @Test
    fun aCardOpensItsLockAndTheRecordGoesUpWithThePower() {
        LockTestHost.login()
        val lock = LockTestHost.lockInRange(true)
        launch()
        waitFor(1) { cards.adapter!!.itemCount == 1 }
        val shown = mutableListOf<String>()
        // Records every text the open label takes, so the first one after the tap can be checked
        // even if the label changes again.
        waitFor(1) { card(0) }.findViewById<TextView>(R.id.home_tv_open_lock).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { shown.add(s.toString()) }
        })
        card(0)!!.findViewById<View>(R.id.rl_open_lock).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val record = waitFor(1) { server.rows("records").firstOrNull { it["lockId"] == lock.name } }
        assertEquals(0, record["status"])
        // The power is stored on the server's lock row as the string 90.
        assertEquals("90", server.rows("locks").single { it["lockId"] == lock.name }["electricity"])
        assertEquals("门锁已开", shown.first())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFirstOpeningOfALockHoldingRecordsOpensAndUploadsThem() {
        val phone = LockTestHost.login()
        // No saved key, and one record waiting in the lock from an opening by hand.
        val lock = LockTestHost.lockInRange(false)
        lock.openByHand("13900000009", 2)
        launch()
        waitFor(1) { card(0) }.findViewById<View>(R.id.rl_open_lock).performClick()

        assertEquals(0, waitFor(1) { server.rows("records").firstOrNull { it["userId"] == phone } }["status"])
        assertEquals(2, waitFor(1) { server.rows("records").firstOrNull { it["userId"] == "13900000009" } }["openMode"])
        // Exactly two records: the app's own opening and the one read out of the lock.
        assertEquals(2, server.rows("records").count { it["lockId"] == lock.name })
    }

    @Test
    fun aLockOutOfRangeFailsToOpenAndSaysSo() {
        LockTestHost.login()
        val lock = LockTestHost.lockInRange(true)
        // Taken out of range before the tap, so the opening cannot reach the lock.
        BleManager.removeDevice(lock)
        launch()
        waitFor(1) { cards.adapter!!.itemCount == 1 }
        waitFor(1) { card(0) }.findViewById<View>(R.id.rl_open_lock).performClick()

        val record = waitFor(1) { server.rows("records").firstOrNull { it["lockId"] == lock.name } }
        // The failed attempt still goes to the server, with status -9.
        assertEquals(-9, record["status"])
        assertTrue(ShadowToast.shownToastCount() > 0)
        // After the failure the label shows this text again.
        assertEquals("点击开锁", card(0)!!.findViewById<TextView>(R.id.home_tv_open_lock).text.toString())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun pushMessagesDropATakenBackKeyAndARemovedLock() {
        val landlord = "13500000009"
        server.addUser(landlord, "pw", "Landlord", 1)
        val tenant = LockTestHost.login()
        // Two locks owned by another user, each with a key for the logged-in tenant; keys pairs
        // each lock id with its key id.
        val keys = listOf("TMC_PUSH00000001", "TMC_PUSH00000002").mapIndexed { n, lockId ->
            server.addLock(lockId, "C3:00:00:00:00:0$n", landlord, "Room $n", "Road")
            lockId to server.addKey(lockId, tenant, 3, landlord, "2020-01-01 00:00:00", "2099-12-31 23:59:59")
        }
        launch()
        waitFor(1) { cards.adapter!!.itemCount == 2 }

        // As App's push handler posts them: msgtype 1 a key taken back, 2 a lock removed.
        takeBack(keys[0].first, landlord, tenant)
        // The key is taken back on the server first; the event must then drop that lock's card.
        RxBus.getInstance().post(PushMessageEvent(mapOf("msgtype" to "1", "lockId" to keys[0].first, "keyId" to keys[0].second)))
        waitFor(1) { cards.adapter!!.itemCount == 1 }
        takeBack(keys[1].first, landlord, tenant)
        // Msgtype 2 carries only the lock id.
        RxBus.getInstance().post(PushMessageEvent(mapOf("msgtype" to "2", "lockId" to keys[1].first)))
        waitFor(1) { cards.adapter!!.itemCount == 0 }
        assertTrue(shown(R.id.view_empty))
    }

    /** The landlord takes the tenant's key back, from the landlord's own session. */
    private fun takeBack(lockId: String, landlord: String, tenant: String) {
        // The tenant's session is kept here and saved back at the end, so the test goes on as the
        // tenant.
        val me = UserSession.getInstance().userInfo
        val repository = RemoteRepository.getInstance()
        UserSession.getInstance().saveUser(runBlocking {
            repository.login(mapOf("phoneNumber" to landlord, "password" to "pw"))
        }.data)
        // Code 0 confirms the server took the key back.
        assertEquals(0, runBlocking { repository.recoveryKeyByOnly(mapOf("deviceId" to lockId, "ownerPhoneNumber" to tenant)) }.code)
        UserSession.getInstance().saveUser(me)
    }

    @Test
    fun theDeviceTokenIsUploadedForTheUser() {
        val phone = LockTestHost.login()
        launch()
        val row = waitFor(1) { server.rows("pushTokens").firstOrNull { it["phone"] == phone } }
        // The uploaded token is the one AppPrefs holds.
        assertEquals(AppPrefs.deviceToken, row["deviceToken"])
    }
}
