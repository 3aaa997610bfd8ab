/*
 * Tests of the message center list. The first test gives the user 25 keys, which gives them 25
 * messages. It opens the screen from the profile tab and checks that the first page holds 20 rows.
 * Scrolling to the end must then append the last 5. The second test shows the empty view when a
 * user has no messages.
 */
package com.obtetec.smartlock.ui.push

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.lock.LockTestHost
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
class MessageCenterActivityTest {

    private val server = LockTestHost.server()

    // As the profile row starts it: no extras.
    private fun launch() = Robolectric.buildActivity(MessageCenterActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity::class.java)).setup().get()

    @Test
    fun showsTheMessagesAndAppendsTheNextPage() {
        val phone = LockTestHost.login()
        // Every key the server gives a user comes with a push message.
        repeat(25) { server.addLock("TMC_MESSAGE%05d".format(it), "C4:00:00:00:00:%02X".format(it), phone, "Room", "Road") }

        // The profile tab's "消息中心" row opens it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.profile_message_center).performClick()
        val list = Robolectric.buildActivity(MessageCenterActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get().list(R.id.message_center_recycler_view)
        // The first page holds 20 of the 25 messages.
        waitFor { list.adapter!!.itemCount == 20 }
        // The top row is one of the key messages.
        assertEquals("收到新钥匙", list.row(0).findViewById<TextView>(R.id.message_item_tv_title).text)

        // A scroll far past the end reaches the last row and brings in the next page, so the count
        // becomes 20 + 5 = 25.
        list.scrollBy(0, 100_000)
        waitFor { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun noMessagesShowsTheEmptyView() {
        LockTestHost.login()
        val screen = launch()
        // The check waits until loading ends, so the empty view cannot be caught early.
        waitFor { !screen.shows(R.id.view_loading) }
        assertTrue(screen.shows(R.id.view_empty))
    }
}
