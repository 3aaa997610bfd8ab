package app.lock

import android.bluetooth.BluetoothGatt
import android.os.Build

import app.apartment.ble.message.ProtocolConstants
import app.apartment.ble.session.LockCommandManager
import app.util.LogUtils

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

import kotlinx.coroutines.launch

internal class ConnectCallback(private val lockUtils: LockUtils, private val action: (suspend () -> Unit)) : BleGattCallback() {
    override fun onStartConnect() {
        LogUtils.debug("start connect")
    }

    override fun onConnectSuccess(device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        LogUtils.debug("connect success")
        // requestConnectionPriority needs API 21, hence the Lollipop guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Commands CMD_OPEN_DOOR and CMD_FIRMWARE_START get high connection priority; every other
            // command uses balanced.
            if (lockUtils.commandCode != ProtocolConstants.CMD_OPEN_DOOR && lockUtils.commandCode != ProtocolConstants.CMD_FIRMWARE_START) {
                BleManager.getInstance().requestConnectionPriority(device, BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
            } else {
                BleManager.getInstance().requestConnectionPriority(device, BluetoothGatt.CONNECTION_PRIORITY_HIGH)
            }
        }
        // Services are discovered and lockUtils registered as listener before the MTU step starts.
        // A lock given by id and mac alone (the key screens) has type 0: its services tell the type.
        val type = lockUtils.currentLock.deviceType.takeIf { it == 3 || it == 4 }
            ?: if (BleManager.getInstance().getBluetoothGattServices(device).any { it.uuid.toString().startsWith("f000c0e0") }) 4 else 3
        LockCommandManager.getInstance().discoverServices(device, type)
        LockCommandManager.getInstance().addListener(lockUtils)

        lockUtils.scope.launch {
            connectSuccess(lockUtils, action, device)
        }
    }

    override fun onConnectFail(device: BleDevice?, e: BleException?) {
        LogUtils.debug("connect fail ${e?.description} reconnectCount is ${lockUtils.connectRetriesLeft}")
        // retry while attempts remain, except for command CMD_FIRMWARE_START
        if (lockUtils.connectRetriesLeft > 0 && lockUtils.commandCode != ProtocolConstants.CMD_FIRMWARE_START) {
            // connectRetriesLeft holds the remaining attempts; decrementing before relaunching bounds
            // the retry loop.
            lockUtils.connectRetriesLeft--
            lockUtils.scope.launch {
                connectFailRetry(lockUtils, action)
            }
        } else {
            // No retry left: clear active, remove the listener, then report -9 for this lock.
            ToastUtils.showToast(e?.description)
            lockUtils.active = false
            LockCommandManager.getInstance().removeListener(lockUtils)
            lockUtils.notifyResult(-9, lockUtils.currentLock, false)
        }
    }

    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        LogUtils.debug("connect lost")
        // Every disconnect releases the command manager and clears active, whatever
        // isActiveDisConnected is.
        LockCommandManager.getInstance().release()
        LockCommandManager.getInstance().disconnect()
        lockUtils.active = false
    }
}
