package app.lock

import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import kotlinx.coroutines.delay

suspend fun connectSuccess(lockUtils: LockUtils, action: suspend () -> Unit, device: BleDevice?) {
    // wait briefly before requesting a larger MTU
    delay(100)
    // 512 is only a request; MtuCallback receives the outcome.
    BleManager.getInstance().setMtu(device, 512, MtuCallback(lockUtils, action))
}
