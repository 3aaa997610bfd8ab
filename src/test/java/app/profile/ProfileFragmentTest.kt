/*
 * Drives the mine tab of MainActivity under Robolectric against the StubServer that TestHost
 * shares across the JVM. openTheMineTab logs in and opens the tab before every test. row finds the
 * tab's entries, and nextScreen or waitFor read what each click started. Tests that reach
 * ForegroundService call serviceRunning first, so the screen's bind gets a live binder. The
 * imported Screens.waitFor is called with a 1 ms step, so the looper clock creeps forward while
 * replies arrive on other threads.
 */
package app.profile

import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.fragment.app.DialogFragment
import app.lock.LockTestHost
import app.lock.UserSession
import app.util.LogUtils
import com.obtetec.smartlock.R
import com.obtetec.smartlock.TestHost
import com.obtetec.smartlock.service.ForegroundService
import com.obtetec.smartlock.ui.MainActivity
import com.obtetec.smartlock.ui.Screens.waitFor
import com.obtetec.smartlock.ui.login.LoginActivity
import com.obtetec.smartlock.ui.profile.AboutActivity
import com.obtetec.smartlock.ui.profile.ProfileChangePasswordActivity
import com.obtetec.smartlock.ui.profile.ProfileSettingActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The mine tab of MainActivity: its rows and the screens and service jobs they start.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {

    /**
     * TestHost.server() starts the server once per test JVM, so users, locks and settings made by
     * earlier tests stay on it.
     */
    private val server = TestHost.server()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var phone: String
    private lateinit var main: MainActivity

    @Before
    fun openTheMineTab() {
        // The returned phone is the logged-in account, matched later against the upload row in
        // theErrorLogIsZippedAndUploaded.
        phone = LockTestHost.login()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // idle runs what the tab click posted, so the tab's rows exist in main's view tree before
        // row looks them up.
        main.findViewById<View>(R.id.main_tab_mine).performClick()
        TestHost.idle()
    }

    private fun row(id: Int) = main.findViewById<View>(id)

    /**
     * Starts are recorded for the whole application, so this catches screens started from any
     * activity. Each call consumes one start and waits up to 10 s.
     */
    private fun nextScreen(): Intent = TestHost.waitFor { shadowOf(app).nextStartedActivity }

    /** As Android does for startService then bindService: the service started, its binder handed out. */
    private fun serviceRunning() {
        // startCommand(0, 1) passes no flags and start id 1. This must run before the row click,
        // so the screen's bindService gets this instance's binder.
        val service = Robolectric.buildService(ForegroundService::class.java).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ForegroundService::class.java), service.onBind(null))
    }

    @Test
    fun aboutShowsTheVersionAndSettingsChangePasswordAndLogOut() {
        row(R.id.profile_about).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, nextScreen()).setup().get()
        assertTrue(TestHost.texts(about.window.decorView).contains("当前版本号V1.3.3"))

        row(R.id.profile_setting).performClick()
        val settings = Robolectric.buildActivity(ProfileSettingActivity::class.java, nextScreen()).setup().get()
        settings.findViewById<View>(R.id.profile_ll_change_password).performClick()
        assertEquals(ProfileChangePasswordActivity::class.java.name, nextScreen().component!!.className)

        settings.findViewById<View>(R.id.profile_tv_logout).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen().component!!.className)
        assertNull(UserSession.getInstance().userInfo)
        // Logging out finishes both the settings screen and MainActivity beneath it, not only the
        // screen it was pressed on.
        assertTrue(settings.isFinishing && main.isFinishing)
    }

    @Test
    fun sharingFetchesTheShareInfoAndHandsItToTheShareStandIn() {
        row(R.id.profile_share).performClick()
        // Choosing item 0 of the dialog the share row opened starts the share; the toast is the
        // only sign it reached the end.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // The stand-in has no app to share with and says so.
        waitFor(1) { ShadowToast.getTextOfLatestToast() == "没有安装应用" }
    }

    @Test
    fun aThumbnailThatFailsToLoadStillShares() {
        row(R.id.profile_share).performClick()
        // The share info comes from the server; the thumbnail's host can't be reached.
        System.setProperty("smartlock.server", "http://127.0.0.1:1")
        try {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            waitFor(1) { ShadowToast.getTextOfLatestToast() == "没有安装应用" }
        } finally {
            // Restored in finally because the server is shared: later tests in this JVM must reach
            // it again even if the wait timed out.
            System.setProperty("smartlock.server", server.baseUrl())
        }
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        // it.toByte() wraps every 256, so the 5000 bytes run 0 to 127, then -128 to -1, and
        // repeat; a truncated or shifted download would not match.
        val apk = ByteArray(5000) { it.toByte() }
        server.setAppVersion(2020061111, "1.3.4", "修复问题", 1, apk)
        serviceRunning()
        row(R.id.profile_app_update).performClick()
        // The dialog is found by its fragment tag, and its view exists only once the fragment has
        // been created, hence the second wait.
        val dialog = waitFor(1) { main.supportFragmentManager.findFragmentByTag("AppUpdate") as DialogFragment? }
        val view = waitFor(1) { dialog.view }
        assertTrue(TestHost.texts(view).contains("发现新版本V1.3.4"))
        view.findViewById<View>(R.id.update_btn_yes).performClick()

        // takeIf turns any other start into null, so only an ACTION_VIEW intent ends the wait;
        // starts it passes over are still consumed.
        val install = waitFor(1) { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The download lands in the app's external Downloads dir, named with the first argument
        // given to setAppVersion plus .apk.
        assertArrayEquals(apk, File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2020061111.apk").readBytes())
        // A forced update keeps "later" off.
        assertTrue(view.findViewById<View>(R.id.update_btn_yes).isEnabled)
        assertTrue(!view.findViewById<View>(R.id.update_btn_no).isEnabled)
    }

    @Test
    fun theErrorLogIsZippedAndUploaded() {
        // mkdirs creates the log directory before the file is written, and does nothing if App
        // already made it.
        File(LogUtils.logDir).mkdirs()
        File(LogUtils.logDir, "Log-today.txt").writeText("E something failed")
        serviceRunning()
        row(R.id.profile_log_report).performClick()
        waitFor(1) { ShadowToast.getTextOfLatestToast() == "上传日志成功" }
        // single fails if there is no upload for this phone, or more than one.
        val upload = server.rows("uploads").single { it["phone"] == phone }
        assertTrue((upload["fileName"] as String).endsWith(".zip"))
    }
}
