/*
 * Runs the lock setup screen's work: it posts the install or update form to the remote repository
 * and runs a Bluetooth bind test on a LockBean. bindLock makes sure Bluetooth is on, then
 * connectDevice either runs the test action at once or connects through ConnectCallback. On
 * connect, ConnectCallback registers this presenter as a PacketListener and then runs the action,
 * which adds a user under TEST_KEY. Replies reaching onPacket then open the door or report a
 * status to the view, and the shared isTesting flag gates the whole flow.
 */
package app.lock.presenter

import android.bluetooth.BluetoothGatt
import app.util.LogUtils
import app.apartment.ble.callback.PacketListener
import app.apartment.ble.message.BasePacket
import app.apartment.ble.message.DeviceInfoResponse
import app.apartment.ble.message.OpenLockResponse
import app.apartment.ble.message.SimpleNakFrame
import app.apartment.ble.session.LockCommandManager
import app.network.RemoteRepository
import app.presenter.contract.RegisterCallback
import app.lock.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.obtetec.smartlock.model.bean.LockBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockEditPresenter : BasePresenter<RegisterCallback.Listener>(), RegisterCallback.Presenter,
    PacketListener {

    /**
     * Assigned only in bindLock. A read before the first bindLock throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lock: LockBean
    /**
     * Set by bindLock and cleared when the test reports its result, on connect failure, on
     * disconnect, or when Bluetooth stays off, so at most one bind test runs at a time.
     */
    private var isTesting = false

    companion object {
        /**
         * addTestUser and the openDoor call in onPacket both use this key, so the door is opened
         * with the credential the test just added.
         */
        const val TEST_KEY = "test_123456"
    }

    /**
     * The user's validity runs from the current Unix time in seconds to 86400 seconds later, so
     * now = 1000 gives a window of 1000 to 87400, with both ends narrowed to Int.
     */
    private val addTestUser: suspend () -> Unit = {
        val now = System.currentTimeMillis() / 1000
        LockCommandManager.getInstance()
            .addUser(
                lock.lockId,
                TEST_KEY,
                lock.lockId,
                TEST_KEY,
                3,
                -1,
                now.toInt(),
                (now + 24 * 60 * 60).toInt(),
                -1,
                null,
                0,
                0,
                null,
                true
            )
    }

    override fun register(
        deviceId: String?,
        loginMobile: String?,
        masterMobile: String?,
        masterName: String?,
        roomAddr: String?,
        roomName: String?,
        projectName: String?,
        mac: String?,
        filePath: String?,
        isUpdate: Boolean
    ) {
        // Calls updateDevice when isUpdate is true and lockInstall otherwise, with the same nine
        // fields. Whichever result comes back goes to onSubmitResult, and the call is skipped when
        // view is null.
        scope.launch {
            RemoteRepository.get()
                .let {

                    if (isUpdate) {
                        it.updateDevice(
                            deviceId,
                            loginMobile,
                            masterMobile,
                            masterName,
                            roomAddr,
                            roomName,
                            projectName,
                            mac,
                            filePath
                        )

                    } else {
                        it.lockInstall(
                            deviceId,
                            loginMobile,
                            masterMobile,
                            masterName,
                            roomAddr,
                            roomName,
                            projectName,
                            mac,
                            filePath
                        )

                    }
                }
                .let {
                    view?.onSubmitResult(it)
                }
        }
    }

    /**
     * The result of testReport is not passed to the view.
     */
    override fun submitTestReport(params: Map<String, Any?>) {
        scope.launch {
            RemoteRepository.get()
                .testReport(params)
        }
    }

    override fun bindLock(lockBean: LockBean) {
        // A call while a test runs only shows a toast and calls complete. The running test and
        // lock are left untouched.
        if (!isTesting) {
            isTesting = true
            lock = lockBean
            scope.launch {
                if (BleManager.getInstance().isBlueEnable) {
                    connectDevice(addTestUser)
                } else {
                    // Connects only if the adapter is on after waitingEnable. Otherwise
                    // waitingEnable has already cleared isTesting and called complete.
                    BleManager.getInstance().enableBluetooth()
                    waitingEnable()
                    if (BleManager.getInstance().isBlueEnable) {
                        connectDevice(addTestUser)
                    }
                }
            }
        } else {
            ToastUtils.showToast("正在运行，请稍后")
            view?.complete()
        }
    }

    suspend fun connectDevice(action: suspend () -> Unit) {
        // An existing connection bypasses ConnectCallback, so action runs directly in the caller's
        // coroutine.
        if (BleManager.getInstance().isConnected(lock.mac)) {
            action()
        } else {
            BleManager.getInstance().connect(lock.mac, ConnectCallback(action))
        }
    }

    /**
     * Polls every 500 ms on the main dispatcher for up to 5000 ms, stopping early if scope is
     * cancelled. If Bluetooth comes on at 1.2 s, the loop exits at the 1.5 s check and a further
     * 6000 ms pass before returning.
     */
    suspend fun waitingEnable() = withContext(Dispatchers.Main) {
        val time = System.currentTimeMillis()
        while (!BleManager.getInstance().isBlueEnable
            && scope.isActive
            && (System.currentTimeMillis() - time < 5000)){
            delay(500)
        }

        if (BleManager.getInstance().isBlueEnable){
            LogUtils.debug("bluetooth already open")
            delay(6000)
        }else{
            ToastUtils.showToast("请手动打开蓝牙")
            isTesting = false
            view?.complete()
        }
    }

    /**
     * Every handled reply except a status-0 DeviceInfoResponse ends the test by clearing isTesting
     * and passing the raw status byte to onTestResult. Other packet types are only logged.
     */
    override fun onPacket(result: BasePacket) {
        LogUtils.debug("result status is " + result.status.toInt())
        if (result is DeviceInfoResponse) {
            // A status of 0 on the device info reply triggers openDoor with the same TEST_KEY that
            // addTestUser added; any other status goes straight to the view.
            if (result.status == 0.toByte()) {

                LockCommandManager.getInstance().openDoor(
                    lock.lockId,
                    TEST_KEY,
                    3,
                    0,
                    0,
                    null,
                    true
                )

            } else {
                isTesting = false
                view?.onTestResult(result.status)
            }
        } else if (result is OpenLockResponse) {
            isTesting = false
            view?.onTestResult(result.status)
        } else if (result is SimpleNakFrame) {
            isTesting = false
            view?.onTestResult(result.status)
        }
    }

    /**
     * An inner class, so its callbacks can clear the presenter's isTesting and reach view and
     * scope.
     */
    inner class ConnectCallback(private val action: suspend () -> Unit) : BleGattCallback() {
        override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
            LogUtils.debug("connect fail ${exception?.description}")

            ToastUtils.showToast(exception?.description)
            isTesting = false
            // The fixed value -9 goes to the same onTestResult that receives lock reply statuses.
            view?.onTestResult(-9)
        }

        override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
            LogUtils.debug("connect success")
            // Discovery and listener registration happen before action runs, so replies to its
            // commands reach onPacket. The action runs in a new coroutine after 300 ms, letting
            // this callback return first.
            LockCommandManager.getInstance().discoverServices(bleDevice, 3)
            LockCommandManager.getInstance().addListener(this@LockEditPresenter)
            scope.launch {
                delay(300)
                action()
            }
        }

        override fun onStartConnect() {
            LogUtils.debug("start connect")
        }

        override fun onDisConnected(
            isActiveDisconnect: Boolean,
            bleDevice: BleDevice?,
            gatt: BluetoothGatt?,
            status: Int
        ) {
            LogUtils.debug("connect lost")

            // Runs on every disconnect, whether or not the device is the test's lock.
            LockCommandManager.getInstance().disconnect()
            LockCommandManager.getInstance().removeListener(this@LockEditPresenter)
            // A test still running on this lock ends without a result.
            if (isTesting && bleDevice?.mac == lock.mac) view?.complete()
            isTesting = false
        }
    }
}
