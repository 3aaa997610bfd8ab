/*
 * Tests of changing the password with an SMS code. A user is logged in through LockTestHost, and
 * the screen starts with the phone already filled in. sendCode asks the server for a code and
 * reads it back from the server. The tests then check the result by logging in straight through
 * RemoteRepository with the new or the old password.
 */
package com.obtetec.smartlock.ui.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.lock.LockTestHost
import app.network.RemoteRepository
import com.obtetec.smartlock.R
import com.obtetec.smartlock.ui.Screens.toast
import com.obtetec.smartlock.ui.Screens.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileChangePasswordActivityTest {

    private val server = LockTestHost.server()

    // As ProfileSettingActivity starts it: no extras.
    private fun launch() = Robolectric.buildActivity(ProfileChangePasswordActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ProfileChangePasswordActivity::class.java)).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** Sends the code to the user's own phone (filled in) and returns it. */
    private fun Activity.sendCode(phone: String): String {
        // The phone field must already hold the logged-in user's number before a code is sent.
        assertEquals(phone, findViewById<TextView>(R.id.change_password_et_phone).text.toString())
        findViewById<View>(R.id.change_password_tv_send_code).performClick()
        toast("验证码已发送")
        // Reads the code after the toast, so the server has recorded the sent code by then.
        return server.lastSmsCode(phone)
    }

    private fun login(phone: String, password: String) =
        runBlocking { RemoteRepository.getInstance().login(mapOf("phoneNumber" to phone, "password" to password)) }.code

    @Test
    fun changesThePasswordWithTheSmsCode() {
        val phone = LockTestHost.login()
        val screen = launch()
        screen.type(R.id.change_password_et_code, screen.sendCode(phone))
        screen.type(R.id.change_password_et_password, "new-secret")
        screen.findViewById<View>(R.id.change_password_btn_submit).performClick()
        toast("密码修改成功")
        // A successful change finishes the screen.
        assertTrue(screen.isFinishing)
        // The new password must now log in.
        assertEquals(0, login(phone, "new-secret"))
    }

    @Test
    fun aWrongCodeIsRefused() {
        val phone = LockTestHost.login()
        val screen = launch()
        val code = screen.sendCode(phone)
        // A code that always differs from the sent one: "111111" when the real code is "000000",
        // otherwise "000000".
        screen.type(R.id.change_password_et_code, if (code == "000000") "111111" else "000000")
        screen.type(R.id.change_password_et_password, "new-secret")
        screen.findViewById<View>(R.id.change_password_btn_submit).performClick()
        toast("验证码错误")
        assertFalse(screen.isFinishing)
        // After the refusal, the password that LockTestHost.login set up, "pw", still logs in.
        assertEquals(0, login(phone, "pw"))
    }
}
