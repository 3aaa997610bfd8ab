/*
 * Tests of tapping keys on the user manager's valid-keys tab and of the screens this opens. Keys
 * are seeded on the server. Where the lock has to hold the user, a lock job adds that user to the
 * stub lock first. Each test then taps the key's row, acts on the screen it opens, and checks both
 * the key row's "state" or "setup" and whether the lock still holds the user. Some tests log in a
 * second user, so that the first user becomes the landlord and the keys are seen from the other
 * side.
 */
package com.obtetec.smartlock.ui.usermanager

import android.app.Activity
import app.lock.LockTestHost
import app.lock.LockTestHost.lockInRange
import app.lock.LockUtils
import app.lock.ui.key.KeyListFragment
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.ui.usermanager.KeyScreens.click
import com.obtetec.smartlock.ui.usermanager.KeyScreens.next
import com.obtetec.smartlock.ui.usermanager.KeyScreens.rows
import com.obtetec.smartlock.ui.usermanager.KeyScreens.showing
import com.obtetec.smartlock.ui.usermanager.KeyScreens.tab
import com.obtetec.smartlock.ui.usermanager.KeyScreens.toast
import com.obtetec.smartlock.ui.usermanager.KeyScreens.until
import com.obtetec.smartlock.ui.usermanager.KeyScreens.userManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stublock.StubLock

/**
 * A key tapped on the valid-keys tab: another user's opens KeyDetailActivity, my own MyKeysActivity.
 */
@RunWith(RobolectricTestRunner::class)
class KeyDetailActivityTest {
    private val server = LockTestHost.server()
    /**
     * Starts as the first logged-in phone. Tests that log in a second user overwrite it, so open
     * and the key reads follow whoever is logged in now.
     */
    private lateinit var phone: String

    @Before
    fun logIn() {
        phone = LockTestHost.login()
    }

    @After
    fun finish() = LockTestHost.finish()

    /**
     * The server's single key row for this lock and user; single throws if there is none or more
     * than one.
     */
    private fun key(lock: StubLock, owner: String) = server.rows("keys").single { it["lockId"] == lock.name && it["userId"] == owner }

    /** Taps the key of owner (shown by name, or by phone for one who has no account) and starts the screen it opens. */
    private fun <A : Activity> open(owner: String, type: Class<A>): A {
        // A row shows the owner's userName from the users table, or the phone itself when no
        // account exists.
        val name = server.rows("users").firstOrNull { it["phone"] == owner }?.get("userName") ?: owner
        val manager = userManager()
        val valid = tab(manager, 0, KeyListFragment::class.java).requireView()
        // Waits until a row whose first shown text is that name appears and the lock jobs are
        // idle, then taps it.
        until { rows(valid, R.id.user_manager_validate_recycler_view).firstOrNull { showing(it)[0] == name } }.performClick()
        // Fails if the tap started a screen other than the one the test expects.
        return next(manager, type)
    }

    /** The lock as a job on the key of owner needs it. */
    private fun lockWithKey(lock: StubLock, owner: String) = LockBean().apply {
        // The key fields come from the server's row, so the lock job refers to the same key the
        // server knows.
        val k = key(lock, owner)
        lockId = lock.name
        mac = lock.mac
        // The device type and open mode are fixed values that every job in these tests uses.
        deviceType = 3
        keyBean = KeyBean().apply {
            keyId = k["keyId"] as String; userId = owner; authUserId = k["authUserId"] as String; lockId = lock.name; openMode = 3
        }
    }

    /** Whether the lock holds the user of this key. */
    private fun onLock(lock: StubLock, owner: String) =
            LockTestHost.job { LockUtils.getInstance().readLockUser(lockWithKey(lock, owner), it) }.code == 0

    @Test
    fun anotherUsersKeyIsShownAndTakenBackFromLockAndServer() {
        val lock = lockInRange(true)
        // A key for a phone that has no account, given by the logged-in user.
        server.addKey(lock.name, "13955550001", 3, phone, null, null)
        // The user is put on the stub lock first, so taking the key back has something to remove
        // there.
        assertEquals(0, LockTestHost.job { LockUtils.getInstance().addUser(lockWithKey(lock, "13955550001"), it) }.code)
        val detail = open("13955550001", KeyDetailActivity::class.java)
        // The detail screen shows the key holder's phone.
        assertTrue(showing(detail.findViewById(android.R.id.content)).contains("手机号：13955550001"))
        detail.click(R.id.key_detail_btn_take_back)
        toast("收回成功")
        // A taken-back key has state 1 on the server and is gone from the lock.
        assertEquals(1, key(lock, "13955550001")["state"])
        assertFalse(onLock(lock, "13955550001"))
    }

    @Test
    fun anAgentIsRefusedTheLandlordsKey() {
        val lock = lockInRange(true)
        val landlord = phone
        // A second login makes the first user the landlord and the new user the holder of a key
        // the landlord gave.
        phone = LockTestHost.login()
        server.addKey(lock.name, phone, 2, landlord, null, null)
        // The new user opens the landlord's own key and tries to take it back.
        val detail = open(landlord, KeyDetailActivity::class.java)
        detail.click(R.id.key_detail_btn_take_back)
        toast("您无权收回此钥匙")
        // The refusal leaves the landlord's key at state 0.
        assertEquals(0, key(lock, landlord)["state"])
    }

    @Test
    fun aLockThatDoesNotAnswerKeepsTheKey() {
        val lock = lockInRange(true)
        server.addKey(lock.name, "13955550002", 4, phone, null, null)
        val detail = open("13955550002", KeyDetailActivity::class.java)
        // The lock goes silent only after the screen has opened, so only the take-back gets no
        // answer.
        lock.silent = true
        detail.click(R.id.key_detail_btn_take_back)
        toast("收回钥匙失败，错误码-80")
        // The failure shows the lock's error code, and the server key keeps state 0.
        assertEquals(0, key(lock, "13955550002")["state"])
    }

    @Test
    fun myKeyShowsTheCountsIsSetUpAndOpensPasswordsAndCards() {
        val lock = lockInRange(true)
        server.addKey(lock.name, "13955550003", 3, phone, null, null)
        val mine = open(phone, MyKeysActivity::class.java)
        // The count covers the user's own key on this lock and the key added above.
        assertTrue(showing(mine.findViewById(R.id.my_keys_tv_count)).contains("有效钥匙 2 把，共 2 把"))
        mine.click(R.id.my_keys_tv_setup)
        toast("设置成功")
        // Setup marks the key on the server and puts the user on the lock.
        assertEquals(1, key(lock, phone)["setup"])
        assertTrue(onLock(lock, phone))

        mine.click(R.id.my_keys_tv_password)
        val passwords = shadowOf(mine).nextStartedActivity
        assertEquals(PasswordActivity::class.java.name, passwords.component!!.className)
        // The password screen gets the user's own key, wrapped under "INTENT_KEY_KEY_BEAN".
        assertEquals(phone, (passwords.getSerializableExtra("INTENT_KEY_KEY_BEAN") as KeyWrapper).keyInfo.userId)
        mine.click(R.id.my_keys_tv_rf)
        val cards = shadowOf(mine).nextStartedActivity
        assertEquals(RFListActivity::class.java.name, cards.component!!.className)
        // The card list gets only the lock's MAC.
        assertEquals(lock.mac, cards.getStringExtra("INTENT_KEY_LOCK_MAC"))
    }

    @Test
    fun aTenantReturnsTheKey() {
        val lock = lockInRange(true)
        val landlord = phone
        // The tenant is the second user, holding a key the landlord gave.
        phone = LockTestHost.login()
        server.addKey(lock.name, phone, 3, landlord, null, null)
        val mine = open(phone, MyKeysActivity::class.java)
        mine.click(R.id.my_keys_tv_return)
        toast("归还成功")
        // A returned key has state 1 on the server.
        assertEquals(1, key(lock, phone)["state"])
    }
}
