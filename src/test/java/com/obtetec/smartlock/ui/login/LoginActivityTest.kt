/*
 * Tests of the launcher's login screen. Before each test the user in UserSession is cleared, so
 * the screen starts logged out. The tests cover a wrong and then a right password, a wrong and
 * then a right SMS code, and a saved user who skips the form. Results are read from UserSession,
 * from the activity the screen starts next, and from the latest toast. Users and SMS codes come
 * from TestHost's server.
 */
package com.obtetec.smartlock.ui.login

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.lock.UserSession
import com.obtetec.smartlock.R
import com.obtetec.smartlock.TestHost
import com.obtetec.smartlock.model.bean.UserBean
import com.obtetec.smartlock.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val server = TestHost.server()

    @Before
    fun loggedOut() {
        // UserSession is shared across tests. Without this step a user saved by one test would
        // send the next test's launcher straight home.
        UserSession.getInstance().clearUser()
    }

    /** The launcher, as Android starts it. */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Uses the package's launch intent, so the test also proves that LoginActivity is the
        // launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /**
     * Waits until the activity starts another one and returns its class name. component!! throws
     * if that intent is implicit.
     */
    private fun Activity.nextScreen() = TestHost.waitFor { shadowOf(this).nextStartedActivity }.component!!.className

    /**
     * Waits for the latest toast, whatever it says, and returns its text.
     */
    private fun Activity.toast(): String = TestHost.waitFor { ShadowToast.getTextOfLatestToast() }

    @Test
    fun passwordLoginOpensHomeAndKeepsTheUser() {
        server.addUser("13800000001", "secret1", "Li", 1)
        val login = launch()
        login.type(R.id.login_et_phone, "13800000001")
        login.type(R.id.login_et_password, "wrong")
        login.findViewById<View>(R.id.login_btn_login).performClick()
        // A wrong password gets some toast, saves no user and starts no screen.
        login.toast()
        assertNull(UserSession.getInstance().userInfo)
        assertNull(shadowOf(login).nextStartedActivity)

        login.type(R.id.login_et_password, "secret1")
        login.findViewById<View>(R.id.login_btn_login).performClick()
        assertEquals(MainActivity::class.java.name, login.nextScreen())
        assertEquals("13800000001", UserSession.getInstance().phone)
    }

    @Test
    fun smsCodeLoginNeedsTheCodeTheServerSent() {
        server.addUser("13800000002", "secret2", "Wang", 1)
        val login = launch()
        // This tap switches the form from password to SMS code.
        login.findViewById<View>(R.id.login_tv_mode).performClick()
        login.type(R.id.login_et_phone, "13800000002")
        login.findViewById<View>(R.id.login_tv_send_code).performClick()
        // The code is read from the server's record of what it sent to this phone.
        val code = TestHost.waitFor { server.lastSmsCode("13800000002") }
        assertEquals("验证码已发送", login.toast())

        // Builds a code that always differs from the one sent: "111111" when the real code is
        // "000000", otherwise "000000".
        login.type(R.id.login_et_code, if (code == "000000") "111111" else "000000")
        login.findViewById<View>(R.id.login_btn_login).performClick()
        // The refusal replaces the "验证码已发送" toast. Waiting for that change keeps the next assert
        // from running before the reply has come back.
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() != "验证码已发送" }
        assertNull(UserSession.getInstance().userInfo)

        login.type(R.id.login_et_code, code)
        login.findViewById<View>(R.id.login_btn_login).performClick()
        assertEquals(MainActivity::class.java.name, login.nextScreen())
    }

    @Test
    fun aSavedUserGoesStraightHome() {
        // A saved phone and token are enough for the launcher to skip the form.
        UserSession.getInstance().saveUser(UserBean().apply { phone = "13800000003"; token = "t" })
        assertEquals(MainActivity::class.java.name, launch().nextScreen())
    }
}
