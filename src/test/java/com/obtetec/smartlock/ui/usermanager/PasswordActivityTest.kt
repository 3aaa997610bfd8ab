/*
 * Robolectric tests for the keypad-password and RF-card screens of the logged-in user's key. Each
 * test reaches the key screen through the valid-keys tab of the user manager (myKey), then opens a
 * list activity and adds, edits and deletes entries through the add or edit activities. The checks
 * cover both the rows on screen and the rows in the host server's "passwords" and "cards" tables.
 * Each test starts after logIn and ends with LockTestHost.finish. A lock must be put in range with
 * lockInRange before myKey is called, since the valid-keys list has to show exactly one key.
 */
package com.obtetec.smartlock.ui.usermanager

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.lock.LockTestHost
import app.lock.LockTestHost.bean
import app.lock.LockTestHost.lockInRange
import app.lock.LockUtils
import app.lock.ui.key.KeyListFragment
import com.obtetec.smartlock.R
import com.obtetec.smartlock.ui.usermanager.KeyScreens.click
import com.obtetec.smartlock.ui.usermanager.KeyScreens.confirm
import com.obtetec.smartlock.ui.usermanager.KeyScreens.next
import com.obtetec.smartlock.ui.usermanager.KeyScreens.returnResult
import com.obtetec.smartlock.ui.usermanager.KeyScreens.rows
import com.obtetec.smartlock.ui.usermanager.KeyScreens.showing
import com.obtetec.smartlock.ui.usermanager.KeyScreens.tab
import com.obtetec.smartlock.ui.usermanager.KeyScreens.type
import com.obtetec.smartlock.ui.usermanager.KeyScreens.until
import com.obtetec.smartlock.ui.usermanager.KeyScreens.userManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stublock.StubLock

/**
 * The keypad passwords and RF cards of my key (opened from MyKeysActivity), read from the lock,
 * added, edited and deleted on the lock and the server.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordActivityTest {
    /**
     * One server per test instance; the assertions read its tables by name and filter them by lock
     * name.
     */
    private val server = LockTestHost.server()
    private lateinit var phone: String

    @Before
    fun logIn() {
        phone = LockTestHost.login()
    }

    @After
    fun finish() = LockTestHost.finish()

    /** My key's screen, from the valid-keys tab of the user manager. */
    private fun myKey(lock: StubLock): MyKeysActivity {
        val manager = userManager()
        val valid = tab(manager, 0, KeyListFragment::class.java).requireView()
        // singleOrNull makes the wait go on while the list has no rows or several, so the flow
        // needs exactly one valid key to click.
        until { rows(valid, R.id.user_manager_validate_recycler_view).singleOrNull() }.performClick()
        return next(manager, MyKeysActivity::class.java)
    }

    /**
     * Takes the first text of each visible row: the remaining-unlock label for passwords, the
     * start time for cards.
     */
    private fun shown(list: RecyclerView) = rows(list).map { showing(it)[0] }

    /**
     * The "passwords" rows of this lock, matched on lockId against the lock's name.
     */
    private fun pwds(lock: StubLock) = server.rows("passwords").filter { it["lockId"] == lock.name }

    @Test
    fun passwordsAreReadAddedEditedAndDeleted() {
        val lock = lockInRange(true)
        val mine = myKey(lock)
        mine.click(R.id.my_keys_tv_password)
        val passwords = next(mine, PasswordActivity::class.java)
        val list = passwords.findViewById<RecyclerView>(R.id.password_recycler_view)
        // The list has to settle on its empty view before anything is added, so the later row
        // counts start from zero.
        until { passwords.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE }

        // Each pair is a password and its use count; the assertion below shows 5 displayed as is
        // and 255 displayed as unlimited (无限).
        for ((pwd, count) in listOf("135790" to "5", "246810" to "255")) {
            passwords.click(R.id.iv_actionbar_right)
            val add = next(passwords, PasswordAddActivity::class.java)
            add.type(R.id.password_add_et_password, pwd)
            add.type(R.id.password_add_et_use_count, count)
            add.click(R.id.password_add_btn_sure)
            returnResult(add, passwords)
        }
        assertEquals(listOf("剩余开锁次数5", "剩余开锁次数无限"), shown(list))
        // The server numbers passwords 1 and 2 in the order they were added. The cast through
        // Number keeps the comparison independent of the boxed numeric type the server stores.
        assertEquals(listOf(1, 2), pwds(lock).map { (it["pwdNo"] as Number).toInt() })

        // Edits the first row, password number 1. Afterwards the edited entry is shown last, which
        // is why the expected order below is swapped.
        rows(list)[0].click(R.id.password_tv_edit)
        val edit = next(passwords, PasswordAddActivity::class.java)
        edit.type(R.id.password_add_et_password, "111222")
        edit.type(R.id.password_add_et_use_count, "9")
        edit.click(R.id.password_add_btn_sure)
        returnResult(edit, passwords)
        assertEquals(listOf("剩余开锁次数无限", "剩余开锁次数9"), shown(list))
        assertEquals("111222", pwds(lock).single { (it["pwdNo"] as Number).toInt() == 1 }["pwd"])

        // Opened again, the list is read back from the lock; one deleted, the other stays on the screen and the server.
        mine.click(R.id.my_keys_tv_password)
        val again = next(mine, PasswordActivity::class.java)
        val read = again.findViewById<RecyclerView>(R.id.password_recycler_view)
        // takeIf keeps waiting until both passwords are read back. In this read, password number 1
        // (count 9) comes first again.
        assertEquals("剩余开锁次数9", until { shown(read).takeIf { it.size == 2 } }[0])
        rows(read)[0].click(R.id.password_tv_delete)
        confirm()
        until { shown(read).size == 1 && pwds(lock).size == 1 }
        // One password is left, so the empty view stays hidden.
        assertEquals(View.GONE, again.findViewById<View>(R.id.view_empty).visibility)
        assertEquals(listOf(2), pwds(lock).map { (it["pwdNo"] as Number).toInt() })

        // Delete-all needs the same confirmation. The wait ends only when the screen is empty and
        // the server holds no password for this lock.
        again.click(R.id.password_tv_delete_all)
        confirm()
        until { again.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE && pwds(lock).isEmpty() }
    }

    @Test
    fun theListsOpenedWhileTheLockIsBusyStopLoading() {
        // The key screen belongs to the first lock. A second, silent lock gets a readLockInfo
        // whose callback is ignored, and both lists are opened while that command is outstanding.
        val mine = myKey(lockInRange(true))
        val busy = lockInRange(true).apply { silent = true }
        LockUtils.getInstance().readLockInfo(bean(busy)) { _, _ -> }
        mine.click(R.id.my_keys_tv_password)
        val passwords = next(mine, PasswordActivity::class.java)
        mine.click(R.id.my_keys_tv_rf)
        val cards = next(mine, RFListActivity::class.java)
        // The toast reads "command not finished, please wait", so the list reads were refused.
        assertTrue(ShadowToast.showedToast("指令未执行完，请稍候"))
        // Refused reads must still hide each list's loading view rather than leave it spinning.
        assertEquals(listOf(View.GONE, View.GONE), listOf(passwords, cards).map { it.findViewById<View>(R.id.view_loading).visibility })
    }

    @Test
    fun rfCardsAreReadAddedEditedAndDeleted() {
        val lock = lockInRange(true)
        val mine = myKey(lock)
        mine.click(R.id.my_keys_tv_rf)
        val cards = next(mine, RFListActivity::class.java)
        val list = cards.findViewById<RecyclerView>(R.id.rf_recycler_view)
        until { cards.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE }

        // Two cards, each valid for a whole year; rows show the start time first, as asserted
        // below.
        for (year in listOf("2030", "2031")) {
            cards.click(R.id.iv_actionbar_right)
            val add = next(cards, RFEditActivity::class.java)
            add.type(R.id.rf_edit_et_start_time, "$year-01-01 00:00:00")
            add.type(R.id.rf_edit_et_end_time, "$year-12-31 00:00:00")
            add.click(R.id.rf_edit_btn_sure)
            returnResult(add, cards)
        }
        assertEquals(listOf("生效时间：2030-01-01 00:00:00", "生效时间：2031-01-01 00:00:00"), shown(list))

        rows(list)[0].click(R.id.rf_tv_edit)
        val edit = next(cards, RFEditActivity::class.java)
        // Only the end time of the first card (cardIndex 1) changes, so the row count stays at
        // two.
        edit.type(R.id.rf_edit_et_end_time, "2035-12-31 00:00:00")
        edit.click(R.id.rf_edit_btn_sure)
        returnResult(edit, cards)
        assertEquals(2, shown(list).size)
        assertEquals("2035-12-31 00:00:00", server.rows("cards").single { it["lockId"] == lock.name && it["cardIndex"] == 1 }["endTime"])

        // Opened again, the cards are read back from the lock; one deleted on the lock and the server.
        mine.click(R.id.my_keys_tv_rf)
        val again = next(mine, RFListActivity::class.java)
        val read = again.findViewById<RecyclerView>(R.id.rf_recycler_view)
        // showing(it)[1] is the end-time label; the first row read back is the edited card.
        assertEquals("失效时间：2035-12-31 00:00:00", until { rows(read).takeIf { it.size == 2 } }.map { showing(it)[1] }[0])
        rows(read)[0].click(R.id.rf_tv_delete)
        confirm()
        until { rows(read).size == 1 && server.rows("cards").count { it["lockId"] == lock.name } == 1 }
        // Deleting the first row removes card 1, so only index 2 remains on the server.
        assertEquals(listOf(2), server.rows("cards").filter { it["lockId"] == lock.name }.map { it["cardIndex"] })
    }
}
