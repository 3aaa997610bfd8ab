/*
 * Robolectric tests of LockSettingActivity's mute and share switches. Before each test a user is
 * logged in against LockTestHost's server, and after each test LockTestHost.finish runs. Each test
 * starts the screen with a lock bean in the intent and taps a switch. It then checks three places:
 * the stub lock, the server's "settings" rows for this phone and lock, and the states saved in
 * AppPrefs. The failure cases also check that the switch ends in the right state and that nothing
 * reached the server.
 */
package com.obtetec.smartlock.ui.lock

import android.app.Activity
import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import app.lock.AppPrefs
import app.lock.LockTestHost
import app.lock.LockTestHost.bean
import app.lock.LockTestHost.lockInRange
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.ui.Screens.toast
import com.obtetec.smartlock.ui.Screens.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LockSettingActivityTest {

    /**
     * JUnit builds a new instance for every test, so each test asks LockTestHost for the server
     * again.
     */
    private val server = LockTestHost.server()
    private lateinit var phone: String

    @Before
    fun logIn() {
        phone = LockTestHost.login()
    }

    @After
    fun finish() = LockTestHost.finish()

    /**
     * As the card's "设置" starts it, with the lock under INTENT_LOCK_KEY. The switches start from
     * the saved states (set on here) and the server's settings then replace them.
     */
    private fun launch(lock: LockBean): Activity {
        // Both saved states are turned on before the screen starts. When a test then waits for a
        // switch to go off, it proves that the server's settings replaced the saved ones.
        AppPrefs.setMuteState(phone, 1)
        AppPrefs.setShareRecordState(phone, 1)
        val intent = Intent(RuntimeEnvironment.getApplication(), LockSettingActivity::class.java)
        intent.putExtra("INTENT_LOCK_KEY", lock)
        // setup() takes the activity through create, start and resume, so the screen has asked for
        // the lock's settings by the time it is returned.
        return Robolectric.buildActivity(LockSettingActivity::class.java, intent).setup().get()
    }

    private fun Activity.switch(id: Int) = findViewById<SwitchCompat>(id)

    /**
     * Returns the field from the first settings row for the logged-in phone and this lock. It
     * returns null when no such row exists, which the failure tests use to prove nothing was
     * saved.
     */
    private fun setting(lockId: String, field: String) =
        server.rows("settings").firstOrNull { it["phone"] == phone && it["lockId"] == lockId }?.get(field)

    @Test
    fun muteGoesToTheLockAndTheServerAndShareToTheServer() {
        val lock = lockInRange(true)
        val screen = launch(bean(lock))
        val mute = screen.switch(R.id.lock_setting_switch_mute)
        val share = screen.switch(R.id.lock_setting_switch_share)
        // Both switches begin on because of launch. Waiting until both are off means the server's
        // settings for this lock have arrived and been applied.
        waitFor { !mute.isChecked && !share.isChecked }

        mute.performClick()
        toast("设置成功")
        // Mute has to reach the stub lock itself, not only the server.
        assertTrue(lock.muted)
        assertEquals(1, setting(lock.name, "isQuiet"))
        assertEquals(1, AppPrefs.getMuteState(phone))

        // Clears the first click's toast so that the second wait can only be met by the share
        // click's own "设置成功".
        ShadowToast.reset()
        // Share is checked only on the server and in AppPrefs, because it is not sent to the lock.
        share.performClick()
        toast("设置成功")
        assertEquals(1, setting(lock.name, "isShare"))
        assertEquals(1, AppPrefs.getShareRecordState(phone))
    }

    @Test
    fun aRefusedSaveTurnsTheSwitchBack() {
        // The lock belongs to a different user, and the logged-in phone holds no key to it.
        server.addUser("13500000099", "pw", "Other", 1)
        server.addLock("TMC_OTHER0000001", "C2:00:00:00:00:01", "13500000099", "Room", "Road")
        // The bean carries only the lockId, which is enough for the screen to ask the server.
        val screen = launch(LockBean().apply { lockId = "TMC_OTHER0000001" })
        toast("您没有此锁的有效钥匙")
        val share = screen.switch(R.id.lock_setting_switch_share)
        // The server gave no settings, so the switch still shows the saved state that launch
        // turned on.
        assertTrue(share.isChecked)

        share.performClick()
        waitFor { ShadowToast.getTextOfLatestToast().startsWith("设置失败") }
        // After the refusal the switch is set back to where it was, on.
        assertTrue(share.isChecked)
        assertNull(setting("TMC_OTHER0000001", "isShare"))
    }

    @Test
    fun aLockNotAnsweringLeavesMuteOff() {
        val lock = lockInRange(true)
        // A silent stub lock does not answer, so the mute command to the lock fails.
        lock.silent = true
        val screen = launch(bean(lock))
        val mute = screen.switch(R.id.lock_setting_switch_mute)
        waitFor { !mute.isChecked }

        mute.performClick()
        toast("门锁静音设置失败")
        assertFalse(mute.isChecked)
        assertFalse(lock.muted)
        // The server save depends on the lock succeeding first, so a failed lock command leaves no
        // isQuiet row.
        assertNull(setting(lock.name, "isQuiet"))
    }
}
