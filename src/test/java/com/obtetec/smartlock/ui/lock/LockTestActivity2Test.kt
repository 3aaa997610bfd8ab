/*
 * Tests of the lock-test flow across two screens. The search screen lists the nearby stub locks
 * and saves the picked ones through AppPrefs.getTestOpenLocks. LockTestActivity2 reads that saved
 * list and posts a report to the server's "reports" rows. Location, Bluetooth scan and Bluetooth
 * connect permissions are granted to the application before the search screen starts, because it
 * scans as soon as it is set up.
 */
package com.obtetec.smartlock.ui.lock

import android.Manifest
import android.view.View
import android.widget.CheckBox
import app.lock.AppPrefs
import app.lock.LockTestHost
import app.lock.LockTestHost.lockInRange
import com.obtetec.smartlock.R
import com.obtetec.smartlock.ui.Screens.list
import com.obtetec.smartlock.ui.Screens.row
import com.obtetec.smartlock.ui.Screens.toast
import com.obtetec.smartlock.ui.Screens.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The batch test: BluetoothSearchTestActivity picks the nearby locks, LockTestActivity2 test-opens
 * each and uploads the report.
 */
@RunWith(RobolectricTestRunner::class)
class LockTestActivity2Test {

    private val server = LockTestHost.server()
    /**
     * Permissions are granted on this Application's shadow, and the search screen checks them
     * there.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun finish() = LockTestHost.finish()

    @Test
    fun aTickedLockScrolledAwayAndBackIsStillTicked() {
        LockTestHost.login()
        // Twenty locks make a list long enough that scrolling to the last row can reuse the first
        // row's view. The tick must then come from the adapter's own state.
        repeat(20) { lockInRange(false) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT)
        val search = Robolectric.buildActivity(BluetoothSearchTestActivity::class.java).setup().get()
        val list = search.list(R.id.bluetooth_search_test_recycler_view)
        waitFor { list.adapter!!.itemCount == 20 }
        // The action-bar right button switches the screen into multi-select, where a row tap ticks
        // the row instead of starting a test.
        search.findViewById<View>(R.id.iv_actionbar_right).performClick()
        list.row(0).performClick()
        list.scrollToPosition(19)
        // Reading row 19 makes the list lay out the far end before it scrolls back to the top.
        list.row(19)
        list.scrollToPosition(0)
        assertTrue(list.row(0).findViewById<CheckBox>(R.id.bluetooth_search_checkbox).isChecked)
    }

    @Test
    fun picksNearbyLocksTestsEachAndUploadsTheReport() {
        LockTestHost.login()
        val answering = lockInRange(false)
        val silent = lockInRange(false)
        silent.silent = true
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT)

        // The installer menu's "门锁测试" opens it while no earlier selection is saved.
        val menu = Robolectric.buildActivity(InstallLockActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.install_lock_bluetooth_search_test).performClick()
        val search = Robolectric.buildActivity(BluetoothSearchTestActivity::class.java,
            shadowOf(menu).nextStartedActivity).setup().get()
        val list = search.list(R.id.bluetooth_search_test_recycler_view)
        waitFor { list.adapter!!.itemCount == 2 }

        // One tap tests that lock alone.
        list.row(0).performClick()
        // In single mode a tap saves just that one lock as the test set.
        assertEquals(1, AppPrefs.getTestOpenLocks()!!.size)
        // Pops the intent that the single-lock tap started, so that the read further down returns
        // the intent from the start button.
        shadowOf(search).nextStartedActivity

        // Several: tick both, then start.
        search.findViewById<View>(R.id.iv_actionbar_right).performClick()
        list.row(0).performClick()
        list.row(1).performClick()
        search.findViewById<View>(R.id.bluetooth_search_test_btn_start).performClick()
        val started = shadowOf(search).nextStartedActivity
        assertEquals(LockTestActivity2::class.java.name, started.component!!.className)
        // Both ticked locks are saved, whatever order they were ticked in.
        assertEquals(setOf(answering.name, silent.name), AppPrefs.getTestOpenLocks()!!.map { it.lockId }.toSet())

        // LockTestActivity2 gets only the started intent and takes the locks from the saved list.
        Robolectric.buildActivity(LockTestActivity2::class.java, started).setup()
        toast("测试报告已上传")
        @Suppress("UNCHECKED_CAST")
        val items = server.rows("reports").last()["items"] as List<Map<String, Any?>>
        // The answering lock opened (0); the silent one failed (1).
        assertEquals(mapOf(answering.name to 0.0, silent.name to 1.0), items.associate { it["deviceId"] to it["testResult"] })
    }
}
