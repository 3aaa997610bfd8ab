/*
 * Finishes MTU negotiation for a lock connection. It sizes the split writes from the result, then
 * runs action on lockUtils.scope.
 */
package app.lock

import app.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.exception.BleException
import kotlinx.coroutines.launch

/**
 * Whether MTU negotiation succeeds or fails, action still runs on lockUtils.scope.
 */
internal class MtuCallback(
    private val lockUtils: LockUtils,
    private val action: suspend () -> Unit
) : BleMtuChangedCallback() {
    override fun onMtuChanged(mtu: Int) {
        LogUtils.debug("mtuChange", "onMtuChanged mtu:$mtu")
        // Leaves 3 bytes for the ATT header: an MTU of 512 gives 509-byte write chunks.
        BleManager.getInstance().setSplitWriteNum(mtu - 3)
        lockUtils.scope.launch {
            mtuChanged(action)
        }
    }

    override fun onSetMTUFailure(e: BleException?) {
        LogUtils.debug("mtuChange", "onSetMTUFailure $e")
        // Falls back to 20-byte chunks, the payload of the default 23-byte BLE MTU.
        BleManager.getInstance().setSplitWriteNum(20)
        lockUtils.scope.launch {
            setMtuFailure(action)
        }
    }
}
