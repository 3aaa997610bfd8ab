/*
 * Tests LockRecordActivity's paged open records. Records are uploaded through RemoteRepository,
 * then the screen is opened from the home card or directly by lock id. The list groups rows by
 * day, shows the day header only on a day's first row, and loads the next page when scrolled to
 * the end. A lock with no records shows the empty view, and a lock the user holds no key for shows
 * the error view.
 */
package com.obtetec.smartlock.ui.lock

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lock.DateUtils
import app.lock.LockTestHost
import app.network.RemoteRepository
import com.obtetec.smartlock.R
import com.obtetec.smartlock.ui.MainActivity
import com.obtetec.smartlock.ui.Screens.list
import com.obtetec.smartlock.ui.Screens.row
import com.obtetec.smartlock.ui.Screens.shows
import com.obtetec.smartlock.ui.Screens.toast
import com.obtetec.smartlock.ui.Screens.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockRecordActivityTest {

    /**
     * The shared server, which keeps users and locks across tests, hence a distinct lock id in
     * each test.
     */
    private val server = LockTestHost.server()

    // As the card's "开门记录" starts it: from the application context, the lock id under INTENT_KEY_LOCK_ID.
    private fun launch(lockId: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LockRecordActivity::class.java)
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("INTENT_KEY_LOCK_ID", lockId)
        return Robolectric.buildActivity(LockRecordActivity::class.java, intent).setup().get()
    }

    private fun View.day() = findViewById<TextView>(R.id.open_door_record_tv_day)

    @Test
    fun recordsShowByDayAndTheNextPageIsAppended() {
        val phone = LockTestHost.login()
        server.addLock("TMC_RECORD000001", "C3:00:00:00:00:01", phone, "Room", "Road")
        val now = System.currentTimeMillis()
        // formatTime gives the date and the time separated by a space; index 0 of the split keeps
        // only the date.
        val today = DateUtils.formatTime(now).split(" ")[0]
        val yesterday = DateUtils.formatTime(now - 24 * 60 * 60 * 1000).split(" ")[0]
        // 5 today, then 20 yesterday: the first page of 20 ends inside yesterday.
        val records = (0 until 25).map {
            // %02d fills the seconds from the index: 0 to 4 become today 00:00:00 to 00:00:04, and
            // 5 to 24 become yesterday 12:00:05 to 12:00:24.
            mapOf("lockId" to "TMC_RECORD000001", "userId" to phone, "openMode" to 3, "status" to 0,
                "openTime" to (if (it < 5) "$today 00:00:%02d" else "$yesterday 12:00:%02d").format(it))
        }
        // The upload must return code 0 before any screen reads the records; all 25 go in one list
        // under deviceLogsDtoList.
        assertEquals(0, runBlocking { RemoteRepository.getInstance().uploadRecord(mapOf("deviceLogsDtoList" to records)) }.code)

        // The home card's "开门记录" opens it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cards = main.findViewById<RecyclerView>(R.id.lock_recycler_view)
        cards.row(0).findViewById<View>(R.id.home_ll_open_lock_record).performClick()
        // The card starts the screen from the application context, so the start is read from the
        // application's shadow.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("TMC_RECORD000001", intent.getStringExtra("INTENT_KEY_LOCK_ID"))
        val screen = Robolectric.buildActivity(LockRecordActivity::class.java, intent).setup().get()
        val list = screen.list(R.id.lock_record_recycler_view)
        // The first page holds 20 rows: all 5 of today's records and 15 of yesterday's 20.
        waitFor { list.adapter!!.itemCount == 20 }
        assertEquals("今天", list.row(0).day().text)
        // Row 1 falls on the same day as row 0, so its day header is hidden; row 5 is the first of
        // yesterday's and shows one.
        assertEquals(View.GONE, list.row(1).day().visibility)
        assertEquals("昨天", list.row(5).day().text)
        assertEquals(View.VISIBLE, list.row(5).day().visibility)

        // Scrolling far past the end reaches the last row, which loads the second page with the
        // other 5, 25 in all.
        list.scrollBy(0, 100_000)
        waitFor { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun aLockWithoutRecordsShowsTheEmptyView() {
        val phone = LockTestHost.login()
        server.addLock("TMC_RECORD000002", "C3:00:00:00:00:02", phone, "Room", "Road")
        val screen = launch("TMC_RECORD000002")
        // Waiting for the loading view to hide first means the empty view is checked only after
        // the request has ended.
        waitFor { !screen.shows(R.id.view_loading) }
        assertTrue(screen.shows(R.id.view_empty))
    }

    @Test
    fun aRefusedRequestShowsTheErrorView() {
        LockTestHost.login()
        // The lock belongs to another user, so the logged-in user holds no key for it and the
        // server refuses the records.
        server.addUser("13500000098", "pw", "Other", 1)
        server.addLock("TMC_RECORD000003", "C3:00:00:00:00:03", "13500000098", "Room", "Road")
        val screen = launch("TMC_RECORD000003")
        toast("您没有此锁的有效钥匙")
        assertTrue(screen.shows(R.id.view_error))
    }
}
