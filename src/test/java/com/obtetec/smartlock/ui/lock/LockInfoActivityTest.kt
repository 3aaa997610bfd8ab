/*
 * Tests LockInfoActivity's firmware check and upgrade against firmware set on the server and a
 * StubLock from lockInRange. The screen is reached either from lock settings with a lock, or with
 * no extras as the firmware notification opens it. Upgrades go through ForegroundService, whose
 * binder the first test hands to bindService by hand.
 */
package com.obtetec.smartlock.ui.lock

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.lock.LockTestHost
import app.lock.LockTestHost.bean
import app.lock.LockTestHost.lockInRange
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.service.ForegroundService
import com.obtetec.smartlock.ui.Screens.toast
import com.obtetec.smartlock.ui.Screens.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class LockInfoActivityTest {

    /**
     * The server the tests set firmware on with setFirmware.
     */
    private val server = LockTestHost.server()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        LockTestHost.login()
    }

    @After
    fun finish() = LockTestHost.finish()

    // As lock settings start it (the lock under INTENT_LOCK_KEY), or as the download notification does (no extras).
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(LockInfoActivity::class.java, intent).setup().get()

    private fun withLock(lock: LockBean) = Intent(app, LockInfoActivity::class.java).putExtra("INTENT_LOCK_KEY", lock)

    private fun Activity.version() = findViewById<TextView>(R.id.lock_info_tv_version).text.toString()

    @Test
    fun upgradesTheLockToTheServersNewerFirmware() {
        val lock = lockInRange(true)
        // Random(3) gives the same 2500 bytes on every run, so the image is reproducible but is
        // not a simple pattern.
        val image = ByteArray(2500).also { Random(3).nextBytes(it) }
        server.setFirmware(1, 0x01000100, image)
        // The screen starts and binds ForegroundService: Android would run it and hand back its binder.
        val service = Robolectric.buildService(ForegroundService::class.java).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ForegroundService::class.java), service.onBind(Intent()))

        // Lock settings' "门锁信息" row opens it.
        val settings = Robolectric.buildActivity(LockSettingActivity::class.java,
            Intent(app, LockSettingActivity::class.java).putExtra("INTENT_LOCK_KEY", bean(lock))).setup().get()
        settings.findViewById<View>(R.id.lock_setting_rl_lock_info).performClick()
        // The row's start is read from the settings shadow and built into the screen the same way
        // launch does.
        val screen = launch(shadowOf(settings).nextStartedActivity)
        // Waits until the version is shown before asking for an upgrade.
        waitFor { screen.version() == "固件版本：1.0.0.0" }
        screen.findViewById<View>(R.id.lock_info_btn_upgrade).performClick()
        // as? gives null for any dialog that is not a MaterialDialog, so waitFor keeps going until
        // the confirmation appears.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? MaterialDialog }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        toast("升级成功")
        // The StubLock now reports the same number that was given to setFirmware, so the image
        // reached it.
        assertEquals(0x01000100, lock.firmwareVersion)
    }

    @Test
    fun noNewerFirmwareIsSaidSoAndTheNotificationFindsTheLockAgain() {
        val lock = lockInRange(true)
        // At 0x01000000, which is lower than the first test's number, the server's firmware is not
        // newer than the lock's, so the check ends in the no-newer-version toast.
        server.setFirmware(1, 0x01000000, ByteArray(16))
        val first = launch(withLock(bean(lock)))
        waitFor { first.version() == "固件版本：1.0.0.0" }
        first.findViewById<View>(R.id.lock_info_btn_upgrade).performClick()
        toast("暂无可更新的版本")

        // The firmware notification opens the screen without a lock: it reads the last one again.
        val again = launch(Intent(app, LockInfoActivity::class.java))
        // Launched without INTENT_LOCK_KEY, the screen still shows the first launch's version and
        // the lock's id.
        waitFor { again.version() == "固件版本：1.0.0.0" }
        assertEquals("门锁编号：" + lock.name, again.findViewById<TextView>(R.id.lock_info_tv_id).text.toString())
    }
}
