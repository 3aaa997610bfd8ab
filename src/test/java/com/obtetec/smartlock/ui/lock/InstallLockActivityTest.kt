/*
 * Tests installing locks. locksInRange grants what the screens check and registers two StubLocks
 * with BleManager, one of them already on the server under another phone. logIn saves a real login
 * from the shared server as the session. The tests then drive the search, the editor and its photo
 * chooser, passing results between screens by hand with receiveResult. Lock names, MACs and the
 * installer phone carry a per-test number, because the server keeps rows from earlier tests in the
 * same JVM.
 */
package com.obtetec.smartlock.ui.lock

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.lock.LockTestHost
import app.lock.LockUtils
import app.lock.UserSession
import app.network.RemoteRepository
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.clj.fastble.BleManager
import com.obtetec.smartlock.R
import com.obtetec.smartlock.TestHost
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.ui.Screens.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stublock.StubLock
import java.io.File

/**
 * The installer's way: InstallLockActivity → BluetoothSearchActivity → LockEditActivity, against the
 * stand-in locks in range and the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class InstallLockActivityTest {

    private val server = TestHost.server()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so count goes up once per test and others and installer
     * reuse that number. Lookups with single therefore match only this test's lock.
     */
    private val fresh = StubLock("TMC_A0000000000" + (++count), "C4:00:00:00:00:0$count")
    private val others = StubLock("TMC_B0000000000$count", "C5:00:00:00:00:0$count")
    private val installer = "1340000000$count"

    companion object {
        var count = 0
    }

    @Before
    fun locksInRange() {
        // Grants location, Bluetooth scan and connect, and media image reading, so the screens'
        // permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_MEDIA_IMAGES)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // Only others is put on the server, owned by another phone, so the search marks it as
        // installed by someone else while fresh stays free.
        server.addLock(others.name, others.mac, "13300000000", "Their room", "Their road")
        BleManager.addDevice(fresh)
        BleManager.addDevice(others)
    }

    @After
    fun outOfRange() {
        // Both locks are removed after every test, so the next test's search lists only its own
        // pair.
        LockTestHost.finish()
        BleManager.removeDevice(fresh)
        BleManager.removeDevice(others)
    }

    private fun logIn(userType: Int) {
        // userType decides the registration: with 2 it is accepted, and with 1 it is refused with
        // the installers-only message, as the tests below show.
        server.addUser(installer, "pw", "Installer", userType)
        // Logging in through RemoteRepository and saving its data skips the login screen;
        // runBlocking waits for the reply.
        UserSession.getInstance().saveUser(runBlocking {
            RemoteRepository.getInstance().login(mapOf("phoneNumber" to installer, "password" to "pw"))
        }.data)
    }

    /**
     * Opens the editor straight on a lock, the way the search hands one over under
     * INTENT_KEY_LOCK.
     */
    private fun editor(lock: LockBean) = Robolectric.buildActivity(LockEditActivity::class.java,
        Intent(app, LockEditActivity::class.java).putExtra("INTENT_KEY_LOCK", lock)).setup().get()

    private fun LockEditActivity.fill(landlord: String) {
        // The landlord phone goes into lock_edit_et_phone, which ends up as masterPhone on the
        // server row.
        mapOf(R.id.lock_edit_et_phone to landlord, R.id.lock_edit_et_name to "Landlord", R.id.lock_edit_et_address to "Road 9",
            R.id.lock_edit_et_room_number to "Room 901", R.id.lock_edit_et_project to "Project")
            .forEach { (id, text) -> findViewById<TextView>(id).text = text }
    }

    /** The photo button's chooser, laid out: 拍照, 相册. */
    private fun LockEditActivity.photoChoices(): RecyclerView {
        findViewById<View>(R.id.lock_edit_iv_photo).performClick()
        val choices = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // The list is measured and laid out at 800 by 800 by hand so its rows exist as children.
        // getChildAt(0) for 拍照 and getChildAt(1) for 相册 rely on this.
        choices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        choices.layout(0, 0, 800, 800)
        return choices
    }

    /**
     * Reads the latest dialog of any kind, and gives false when no dialog was ever made.
     */
    private fun hudShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun searchRegisterWithAPhotoAndTheLockShowsInstalled() {
        logIn(2)
        val menu = Robolectric.buildActivity(InstallLockActivity::class.java).setup().get()
        assertTrue(menu.findViewById<View>(R.id.install_lock_bluetooth_search_test).isShown)
        menu.findViewById<View>(R.id.install_lock_bluetooth_search).performClick()
        val search = Robolectric.buildActivity(BluetoothSearchActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.bluetooth_search_recycler_view)
        // Both conditions must hold: the adapter has both locks, and two rows are laid out, so
        // getChildAt below is not null.
        waitFor(1) { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        assertTrue(TestHost.texts(list.getChildAt(0)).contains(fresh.name))
        assertTrue(TestHost.texts(list.getChildAt(1)).contains("门锁已被他人安装"))

        list.getChildAt(0).performClick()
        // The search starts the editor for a result, so its shadow keeps the request whose intent
        // receiveResult needs later.
        val toEdit = shadowOf(search).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(LockEditActivity::class.java, toEdit.intent).setup().get()
        edit.fill("13300000001")
        val choices = edit.photoChoices()
        assertEquals("相册", TestHost.texts(choices.getChildAt(1)).single())
        choices.getChildAt(1).performClick()
        val pick = waitFor(1) { shadowOf(edit).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // 300 bytes in the cache dir are the picked image, and their file Uri comes back as the
        // pick's data.
        val photo = File(app.cacheDir, "door.jpg").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        edit.findViewById<View>(R.id.lock_edit_btn_submit).performClick()
        // The editor finishes only after the server has accepted the registration.
        waitFor(1) { edit.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertFalse(hudShowing())
        val row = server.rows("locks").single { it["lockId"] == fresh.name }
        assertEquals(installer, row["installer"])
        assertEquals("13300000001", row["masterPhone"])
        // A non-null installImg shows the photo went along with the registration.
        assertNotNull(row["installImg"])

        // The editor's result is passed back to the search by hand, as Android would do on return.
        // The search then shows the registered lock with its room in the second row.
        shadowOf(search).receiveResult(toEdit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitFor(1) { list.childCount == 2 && TestHost.texts(list.getChildAt(1)).contains("Room 901") }
    }

    @Test
    fun anEditReturningToARecreatedSearchBeforeItsScanIsListed() {
        logIn(2)
        // The controller is kept rather than the activity, because saveInstanceState is called on
        // it below.
        val search = Robolectric.buildActivity(BluetoothSearchActivity::class.java).setup()
        val list = search.get().findViewById<RecyclerView>(R.id.bluetooth_search_recycler_view)
        waitFor(1) { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        list.getChildAt(0).performClick()
        val toEdit = shadowOf(search.get()).nextStartedActivityForResult
        // Recreated while the editor is open, it gets the result after onStart, as Android hands it over.
        val state = Bundle().also { search.saveInstanceState(it) }
        // create(state).start() stops short of resume, so the result arrives before the new
        // instance has listed anything from its own scan.
        val again = Robolectric.buildActivity(BluetoothSearchActivity::class.java).create(state).start().get()
        val edited = LockBean().apply { lockId = fresh.name; mac = fresh.mac }
        shadowOf(again).receiveResult(toEdit.intent, Activity.RESULT_OK, Intent().putExtra("INTENT_KEY_LOCK", edited))
        // The one listed lock is the edited one, added from the result alone.
        assertEquals(1, again.findViewById<RecyclerView>(R.id.bluetooth_search_recycler_view).adapter!!.itemCount)
    }

    @Test
    fun aPhotoTakenWhileTheProcessWasKilledIsSubmitted() {
        logIn(2)
        // Registers an app for ACTION_IMAGE_CAPTURE, so the take-photo choice has a camera to
        // start.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val toEditor = Intent(app, LockEditActivity::class.java).putExtra("INTENT_KEY_LOCK", LockBean().apply { lockId = fresh.name; mac = fresh.mac })
        val first = Robolectric.buildActivity(LockEditActivity::class.java, toEditor).setup()
        first.get().photoChoices().getChildAt(0).performClick()
        val capture = waitFor(1) { shadowOf(first.get()).nextStartedActivityForResult }
        // The camera is told to write to EXTRA_OUTPUT. The test writes 300 bytes under that Uri's
        // last path segment in the external Pictures dir, which is where the submit below finds
        // the photo.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(ByteArray(300) { it.toByte() })

        // The camera comes back to a screen made anew from its saved state.
        val state = Bundle().also { first.saveInstanceState(it) }
        val edit = Robolectric.buildActivity(LockEditActivity::class.java, toEditor).create(state).start().get()
        // The camera returns RESULT_OK with no data, so the new instance can only know the output
        // file from its saved state.
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null)
        edit.fill("13300000003")
        edit.findViewById<View>(R.id.lock_edit_btn_submit).performClick()
        waitFor(1) { edit.isFinishing }
        // installImg being present shows the photo survived the recreation.
        assertNotNull(server.rows("locks").single { it["lockId"] == fresh.name }["installImg"])
    }

    @Test
    fun theBindTestOpensTheLockAndReportsIt() {
        logIn(2)
        // After another lock call, which leaves FastBle's packets at the MTU it negotiated, and its
        // screen's shutdown when it closes.
        val opened = LockTestHost.lockInRange(true)
        // The openDoor job must finish with code 0 before the bind test runs.
        assertEquals(0, LockTestHost.job { LockUtils.getInstance().openDoor(LockTestHost.bean(opened), it) }.code)
        LockUtils.getInstance().shutdown()
        val edit = editor(LockBean().apply { lockId = fresh.name; mac = fresh.mac })
        edit.findViewById<View>(R.id.lock_edit_btn_test).performClick()
        // hudShowing is already true right after the click, before the lock or the server has
        // answered.
        assertTrue(hudShowing())
        // firstOrNull gives null until a testReports row for fresh appears, which keeps waitFor
        // going.
        val report = waitFor(1) { server.rows("testReports").firstOrNull { it["deviceId"] == fresh.name } }
        // A testResult of 0 goes together with the success toast checked below.
        assertEquals(0, report["testResult"])
        assertEquals("测试成功", ShadowToast.getTextOfLatestToast())
        assertFalse(hudShowing())
    }

    @Test
    fun aRegistrationTheServerRefusesKeepsTheScreen() {
        logIn(1)
        val edit = editor(LockBean().apply { lockId = fresh.name; mac = fresh.mac })
        edit.fill("13300000002")
        edit.findViewById<View>(R.id.lock_edit_btn_submit).performClick()
        waitFor(1) { ShadowToast.getTextOfLatestToast()?.startsWith("提交失败") }
        // The server's reason follows the comma in the refusal toast.
        assertEquals("提交失败,只有安装人员可以安装门锁", ShadowToast.getTextOfLatestToast())
        // A refused registration leaves the editor open with its fields, ready for another submit.
        assertFalse(edit.isFinishing)
        assertFalse(hudShowing())
    }

    @Test
    fun aServerErrorEndsTheSearchWithAMessage() {
        logIn(2)
        // Saving the session with the token "expired" makes the server reject the search's
        // request.
        UserSession.getInstance().saveUser(UserSession.getInstance().userInfo!!.apply { token = "expired" })
        val search = Robolectric.buildActivity(BluetoothSearchActivity::class.java).setup().get()
        waitFor(1) { ShadowToast.getTextOfLatestToast() == "服务器异常" }
        // After the error, the pull-to-refresh spinner stops and the list stays empty.
        assertFalse(search.findViewById<SwipeRefreshLayout>(R.id.bluetooth_search_swipe).isRefreshing)
        assertEquals(0, search.findViewById<RecyclerView>(R.id.bluetooth_search_recycler_view).adapter!!.itemCount)
    }
}
