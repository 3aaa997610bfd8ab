/*
 * A single test of registration. It opens RegisterActivity from the login screen's link and
 * registers a new phone with the code the server sent. The server must then gain a users row and
 * the screen must finish with a success toast. A second RegisterActivity then tries the same phone
 * with a fresh code, and the server refuses it while that screen stays open.
 */
package com.obtetec.smartlock.ui.login

import android.view.View
import android.widget.TextView
import com.obtetec.smartlock.R
import com.obtetec.smartlock.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private val server = TestHost.server()

    @Test
    fun registersOnceFromTheLoginScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.login_tv_register).performClick()
        // The intent the login screen started, so the register screen starts the way the app
        // starts it.
        val intent = shadowOf(login).nextStartedActivity
        val screen = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        screen.findViewById<TextView>(R.id.register_et_phone).text = "13900000001"
        screen.findViewById<View>(R.id.register_tv_send_code).performClick()
        // The code is taken from the server's record for this phone.
        val code = TestHost.waitFor { server.lastSmsCode("13900000001") }
        screen.findViewById<TextView>(R.id.register_et_code).text = code
        screen.findViewById<TextView>(R.id.register_et_name).text = "Zhao"
        screen.findViewById<TextView>(R.id.register_et_password).text = "pw123456"
        screen.findViewById<View>(R.id.register_btn_submit).performClick()
        // Success finishes the screen, so the wait ends only after the server has answered.
        TestHost.waitFor { screen.isFinishing }
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast())
        // The server must hold a users row for the new phone.
        assertTrue(server.rows("users").any { it["phone"] == "13900000001" })

        // The same phone again, with a fresh code, is refused, and the screen stays.
        val again = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        again.findViewById<TextView>(R.id.register_et_phone).text = "13900000001"
        again.findViewById<View>(R.id.register_tv_send_code).performClick()
        // A new code is sent, so any refusal comes from the repeated phone, not from a stale code.
        val second = TestHost.waitFor { server.lastSmsCode("13900000001") }
        again.findViewById<TextView>(R.id.register_et_code).text = second
        again.findViewById<TextView>(R.id.register_et_password).text = "pw123456"
        again.findViewById<View>(R.id.register_btn_submit).performClick()
        // Skips the "验证码已发送" toast and waits for the next one, which must be the refusal.
        assertEquals("该手机号已注册", TestHost.waitFor { ShadowToast.getTextOfLatestToast().takeIf { it != "验证码已发送" } })
        assertFalse(again.isFinishing)
    }
}
