/*
 * Robolectric tests for a lock's user manager: its three tabs and the screens reached from its "+"
 * menu. Tests seed data either straight into the host server (addKey) or through RemoteRepository
 * calls. They then drive the fragments and activities and check the visible rows against the
 * server's "keys" and "fobs" tables. Some tests switch the logged-in user with LockTestHost.login,
 * and then restore the earlier user with UserSession.saveUser before opening the screens. Each
 * test runs between logIn and LockTestHost.finish.
 */
package com.obtetec.smartlock.ui.usermanager

import android.view.View
import android.widget.CheckBox
import app.lock.LockTestHost
import app.lock.LockTestHost.lockInRange
import app.lock.LockUtils
import app.lock.UserSession
import app.lock.ui.key.BlueKeyManageFragment
import app.lock.ui.key.KeyListFragment
import app.lock.ui.key.UserManagerInvalidKeyFragment
import app.network.RemoteRepository
import com.google.android.material.tabs.TabLayout
import com.obtetec.smartlock.R
import com.obtetec.smartlock.ui.usermanager.KeyScreens.click
import com.obtetec.smartlock.ui.usermanager.KeyScreens.confirm
import com.obtetec.smartlock.ui.usermanager.KeyScreens.menu
import com.obtetec.smartlock.ui.usermanager.KeyScreens.next
import com.obtetec.smartlock.ui.usermanager.KeyScreens.returnResult
import com.obtetec.smartlock.ui.usermanager.KeyScreens.rows
import com.obtetec.smartlock.ui.usermanager.KeyScreens.showing
import com.obtetec.smartlock.ui.usermanager.KeyScreens.tab
import com.obtetec.smartlock.ui.usermanager.KeyScreens.toast
import com.obtetec.smartlock.ui.usermanager.KeyScreens.type
import com.obtetec.smartlock.ui.usermanager.KeyScreens.until
import com.obtetec.smartlock.ui.usermanager.KeyScreens.userManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The user manager of a lock, its three tabs and the screens its "+" menu opens.
 */
@RunWith(RobolectricTestRunner::class)
class UserManagerActivityTest {
    private val server = LockTestHost.server()
    private lateinit var phone: String

    @Before
    fun logIn() {
        phone = LockTestHost.login()
    }

    @After
    fun finish() = LockTestHost.finish()

    /**
     * The "keys" rows of one lock, matched on lockId.
     */
    private fun keys(lockId: String) = server.rows("keys").filter { it["lockId"] == lockId }

    @Test
    fun theTabsListTheValidKeysAndDeleteAnExpiredOneFromLockAndServer() {
        val lock = lockInRange(true)
        // The first key has no start or end date. The second ended in the past, so it is expected
        // on the expired tab only.
        server.addKey(lock.name, "13911110001", 3, phone, null, null)
        server.addKey(lock.name, "13911110002", 4, phone, "2020-01-01 00:00:00", "2021-01-01 00:00:00")
        val manager = userManager()
        val tabs = manager.findViewById<TabLayout>(R.id.user_manager_tab_layout)
        // The titles read valid keys, fob keys and expired keys, in tab order 0 to 2.
        assertEquals(listOf("可用钥匙", "蓝扣钥匙", "失效钥匙"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })

        val valid = tab(manager, 0, KeyListFragment::class.java).requireView()
        // Two rows are expected on the valid tab, although only one valid key was added here;
        // their second texts read landlord (房东) and tenant (租客).
        val shown = until { rows(valid, R.id.user_manager_validate_recycler_view).takeIf { it.size == 2 } }
        assertEquals(listOf("房东", "租客"), shown.map { showing(it)[1] })

        val expired = tab(manager, 2, UserManagerInvalidKeyFragment::class.java).requireView()
        val row = until { rows(expired, R.id.user_manager_invalidate_recycler_view).singleOrNull() }
        // The expired row shows its end date as the expiry date (失效日期).
        assertTrue(showing(row).contains("失效日期：2021-01-01 00:00:00"))
        row.click(R.id.invalidate_key_tv_delete)
        until { rows(expired, R.id.user_manager_invalidate_recycler_view).isEmpty() }
        assertEquals(View.VISIBLE, expired.findViewById<View>(R.id.view_empty).visibility)
        // Deleting an expired key keeps its server row and sets its state to 1, as asserted here.
        assertEquals(1, keys(lock.name).single { it["userId"] == "13911110002" }["state"])
    }

    @Test
    fun aNewLockShowsEmptyFobAndExpiredTabs() {
        lockInRange(true)
        val manager = userManager()
        // Tab positions 1 and 2 paired with the fragment each should host; both must reach their
        // empty view on a fresh lock.
        for ((position, type) in listOf(1 to BlueKeyManageFragment::class.java, 2 to UserManagerInvalidKeyFragment::class.java)) {
            val page = tab(manager, position, type).requireView()
            until { page.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE }
        }
    }

    @Test
    fun aFobReadFromTheLockIsAddedThenTakenBack() {
        val lock = lockInRange(true)
        val manager = userManager()
        val fobs = tab(manager, 1, BlueKeyManageFragment::class.java).requireView()
        until { fobs.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE }

        // Menu entry "add fob" (添加蓝扣).
        menu(manager, "添加蓝扣")
        val add = next(manager, AddBluetoothKeyActivity::class.java)
        add.click(R.id.add_bluetooth_key_btn_read)
        val read = next(add, BluetoothKeyActivity::class.java)
        read.click(R.id.bluetooth_key_btn_read)
        // The one fob found by reading is clicked, which returns to the add screen with its id
        // filled in.
        until { rows(read.findViewById(R.id.bluetooth_key_recycler_view)).singleOrNull() }.performClick()
        assertTrue(showing(add.findViewById(R.id.add_bluetooth_key_tv_id)).contains("蓝扣编号：" + lock.blueKeyId))
        add.click(R.id.add_bluetooth_key_btn_sure)
        toast("添加成功")
        // The server row for this fob has state 1 after adding.
        assertEquals(1, server.rows("fobs").single { it["bindKeyId"] == lock.blueKeyId }["state"])

        // The fobs tab reloads on PlaceholderEvent.
        val row = until { rows(fobs, R.id.bluetooth_key_manage_recycler_view).singleOrNull() }
        row.click(R.id.bluetooth_key_tv_take_back)
        confirm()
        until { rows(fobs, R.id.bluetooth_key_manage_recycler_view).isEmpty() }
        assertTrue(server.rows("fobs").none { it["bindKeyId"] == lock.blueKeyId })
        // Reads the lock's info through LockTestHost.job; after the take-back, the lock reports no
        // fob.
        assertEquals(0, LockTestHost.job { LockUtils.getInstance().readLockInfo(LockTestHost.bean(lock), it) }.lock!!.bleKeyCount)
    }

    @Test
    fun theLandlordSeesTheFobATenantBound() {
        val lock = lockInRange(true)
        // The landlord's session is kept so it can be restored after the tenant logs in.
        val landlord = UserSession.getInstance().userInfo
        val tenant = LockTestHost.login()
        server.addKey(lock.name, tenant, 3, phone, null, null)
        val fob = mapOf("deviceId" to lock.name, "bindKeyId" to "BK_TENANT")
        // These calls run while the tenant is logged in; code 0 from both bindBlueKey and
        // addBindKey is treated as success.
        runBlocking {
            assertEquals(0, RemoteRepository.getInstance().bindBlueKey(fob).code)
            assertEquals(0, RemoteRepository.getInstance().addBindKey(fob).code)
        }
        // Switching back to the landlord means the fobs tab is loaded for the landlord, whose row
        // must name the tenant as authoriser (授权人).
        UserSession.getInstance().saveUser(landlord)
        val fobs = tab(userManager(), 1, BlueKeyManageFragment::class.java).requireView()
        assertTrue(showing(until { rows(fobs, R.id.bluetooth_key_manage_recycler_view).singleOrNull() }).contains("授权人：$tenant"))
    }

    @Test
    fun oneFobTakenBackLeavesTheCheckedOneTickedAndOnTheLock() {
        val lock = lockInRange(true)
        runBlocking {
            for (id in listOf("BK_ONE", "BK_TWO")) {
                val fob = mapOf("deviceId" to lock.name, "bindKeyId" to id)
                assertEquals(0, RemoteRepository.getInstance().bindBlueKey(fob).code)
                assertEquals(0, RemoteRepository.getInstance().addBindKey(fob).code)
            }
        }
        val fobs = tab(userManager(), 1, BlueKeyManageFragment::class.java).requireView()
        val shown = until { rows(fobs, R.id.bluetooth_key_manage_recycler_view).takeIf { it.size == 2 } }
        // Clicking the second row ticks its checkbox. The first row is then taken back, and the
        // ticked one must stay checked and on the server.
        shown[1].performClick()
        shown[0].click(R.id.bluetooth_key_tv_take_back)
        confirm()
        val left = until { rows(fobs, R.id.bluetooth_key_manage_recycler_view).singleOrNull() }
        assertEquals(listOf("BK_TWO"), server.rows("fobs").filter { it["lockId"] == lock.name }.map { it["bindKeyId"] })
        assertTrue(left.findViewById<CheckBox>(R.id.bluetooth_key_checkbox).isChecked)
    }

    @Test
    fun theAgentListAddsAnAgentOnTheServer() {
        val lock = lockInRange(true)
        val manager = userManager()
        // Menu entry "agent" (代理人). The agent list starts empty, so the added agent is its only
        // row.
        menu(manager, "代理人")
        val agents = next(manager, RoomProxyActivity::class.java)
        until { agents.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE }

        agents.click(R.id.iv_actionbar_right)
        val insert = next(agents, ProxyPersonInsertActivity::class.java)
        insert.type(R.id.proxy_add_tie_phone, "13922220001")
        insert.type(R.id.proxy_add_tie_user_name, "Agent")
        insert.click(R.id.proxy_add_btn_sure)
        returnResult(insert, agents)
        val row = until { rows(agents.findViewById(R.id.room_proxy_recycler_view)).singleOrNull() }
        assertEquals(listOf("Agent", "13922220001"), showing(row))
        // An agent is stored as a key of this lock with userType 2.
        assertEquals(2, keys(lock.name).single { it["userId"] == "13922220001" }["userType"])
    }

    @Test
    fun aKeyIsSharedWithATenantAndASecondTenantIsRefused() {
        val lock = lockInRange(true)
        val manager = userManager()
        // Menu entry "share key" (分享钥匙). A shared key is stored with userType 3.
        menu(manager, "分享钥匙")
        val share = next(manager, AddKeyActivity::class.java)
        share.type(R.id.add_key_et_phone, "13933330001")
        share.type(R.id.add_key_et_name, "Tenant")
        share.click(R.id.add_key_btn_sure)
        toast("分享成功")
        assertEquals(3, keys(lock.name).single { it["userId"] == "13933330001" }["userType"])

        // The same share screen is reused with a second phone, and the name typed before is left
        // in place.
        share.type(R.id.add_key_et_phone, "13933330002")
        share.click(R.id.add_key_btn_sure)
        // The refusal reads "this lock already has a tenant".
        toast("该锁已有租客入住")
    }

    @Test
    fun aTenantIsCheckedInToAPickedLockWhichThenLeavesTheList() {
        val lock = lockInRange(true)
        val manager = userManager()
        // Menu entry "check in" (办理入住). The picker lists locks, and the first text of a row starts
        // with the lock name before a space.
        menu(manager, "办理入住")
        val select = next(manager, SelectLockActivity::class.java)
        val row = until { rows(select.findViewById(R.id.select_lock_recycler_view)).singleOrNull() }
        assertEquals("Room", showing(row)[0].substringBefore(' '))
        select.type(R.id.select_lock_et_phone, "13944440001")
        row.click(R.id.select_lock_tv_select)
        toast("入住成功")
        assertEquals(3, keys(lock.name).single { it["userId"] == "13944440001" }["userType"])

        menu(manager, "办理入住")
        val again = next(manager, SelectLockActivity::class.java)
        // Reopened after the check-in, the picker shows its empty view because the lock already
        // has a tenant.
        until { again.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE }
    }
}
