/*
 * Tests of MyLockActivity, the full lock list that the home screen opens. The first test follows
 * the whole path: the home screen's LockFragment shows the server's locks, then its action-bar
 * button starts MyLockActivity, and picking a row finishes that screen. The pick also updates
 * LockStore and moves the home list. The second test shows the empty view for a user who has no
 * locks.
 */
package com.obtetec.smartlock.ui.lock

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lock.LockTestHost
import app.lock.adapter.LockFragment
import app.model.store.LockStore
import com.obtetec.smartlock.R
import com.obtetec.smartlock.ui.MainActivity
import com.obtetec.smartlock.ui.Screens.list
import com.obtetec.smartlock.ui.Screens.row
import com.obtetec.smartlock.ui.Screens.shows
import com.obtetec.smartlock.ui.Screens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyLockActivityTest {

    private val server = LockTestHost.server()

    @Test
    fun pickingALockShowsItOnTheHomeScreen() {
        val phone = LockTestHost.login()
        // Three locks for the logged-in phone, numbered 1 to 3 in both the id and the MAC.
        for (n in 1..3) server.addLock("TMC_MYLOCK00000$n", "C1:00:00:00:00:0$n", phone, "Room $n", "Road $n")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home screen must hold exactly one LockFragment; single() fails otherwise.
        val home = main.supportFragmentManager.fragments.filterIsInstance<LockFragment>().single().requireView()
        val cards = home.findViewById<RecyclerView>(R.id.lock_recycler_view)
        waitFor { cards.adapter!!.itemCount == 3 }
        // The fourth lock is added after the home screen has loaded three. Only the list screen
        // fetches it, so the home screen can show four only after the pick.
        server.addLock("TMC_MYLOCK000004", "C1:00:00:00:00:04", phone, "Room 4", "Road 4")

        // The home screen's action-bar button opens the list.
        home.findViewById<View>(R.id.iv_actionbar_right).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MyLockActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(MyLockActivity::class.java, intent).setup().get()
        val list = screen.list(R.id.my_lock_recycler_view)
        waitFor { list.adapter!!.itemCount == 4 }
        // The room name of the fourth row is read before the tap, so it can be compared with what
        // LockStore holds afterwards.
        val room = list.row(3).findViewById<TextView>(R.id.my_lock_tv_name).text.toString()
        list.row(3).performClick()
        // Picking a lock finishes the list screen rather than starting another one.
        assertTrue(screen.isFinishing)

        // The home screen shows the list as picked from and scrolls to the picked card.
        assertEquals(room, LockStore.getInstance().getLocks()[3].roomName)
        waitFor { cards.adapter!!.itemCount == 4 }
        // The home list has to scroll far enough for the picked fourth card to be fully on screen.
        waitFor { (cards.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() == 3 }
    }

    @Test
    fun aUserWithoutLocksSeesTheEmptyView() {
        LockTestHost.login()
        // A plain intent with no extras, matching how the home button starts it.
        val screen = Robolectric.buildActivity(MyLockActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MyLockActivity::class.java)).setup().get()
        // The empty view is checked only once loading has ended, so the check cannot catch the
        // screen before it has loaded.
        waitFor { !screen.shows(R.id.view_loading) }
        assertTrue(screen.shows(R.id.view_empty))
        assertEquals(0, screen.list(R.id.my_lock_recycler_view).adapter!!.itemCount)
    }
}
