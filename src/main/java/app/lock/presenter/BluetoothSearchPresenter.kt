/*
 * Scans for nearby BLE locks and merges them with the server's records before handing the list to
 * the view. refresh launches a coroutine that turns Bluetooth on if needed and waits for it, then
 * scanDevices runs a FastBle scan. When the scan finishes, matching devices become LockBean
 * entries sorted strongest signal first. The server is then asked which of their ids are
 * installed, scanned entries it knows are swapped for the server's copies, and the view gets
 * either the merged list or an error.
 */
package app.lock.presenter

import android.text.TextUtils
import app.lock.ToastUtils
import app.lock.UserSession
import app.network.RemoteRepository
import app.presenter.contract.LockListCallback
import app.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.obtetec.smartlock.model.bean.LockBean
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BluetoothSearchPresenter:BasePresenter<LockListCallback.Listener>(),LockListCallback.Presenter {

    /**
     * Runs in the presenter's scope; when Bluetooth is off it asks FastBle to enable it and
     * suspends in waitForBluetooth, so the scan starts only after the adapter reports enabled.
     */
    override fun refresh() {
        scope.launch {
            if(BleManager.getInstance().isBlueEnable){
                scanDevices()
            }else{
                BleManager.getInstance().enableBluetooth()
                waitForBluetooth()
                scanDevices()
            }
        }
    }

    // return -1 for absent in list else return index
    private fun indexOfLockId(lockId: String?, locks: List<LockBean>?): Int{
        // Linear search by exact lockId equality; a null or empty id or a null list gives -1, e.g.
        // "TMC_B" in [TMC_A, TMC_B] gives 1.
        if(TextUtils.isEmpty(lockId)) return -1
        if(locks == null) return -1
        for (position in 0 until locks.size){
            if(lockId == locks[position].lockId){
                return position
            }
        }
        return -1
    }

    private fun scanDevices(){
        // matches() needs the whole name to fit, so only "TMC_" followed by exactly twelve letters
        // or digits passes.
        val lockNamePattern = Pattern.compile("^TMC_[\\da-zA-Z]{12}")
        BleManager.getInstance().scan(object: BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                LogUtils.debug("start scan bluetooth device $success")
            }

            override fun onScanning(bleDevice: BleDevice) {
                LogUtils.debug("scanning device ${bleDevice.name}   ${bleDevice.mac}")
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) {
                LogUtils.debug("scan finished devices size ${scanResultList.size}")
                val locks = scanResultList.filter{
                    // The null check comes first because Pattern.matcher throws on a null name.
                    it.name != null && lockNamePattern.matcher(it.name).matches()
                }.map {
                    LockBean().apply{
                        lockId = it.name
                        mac = it.mac
                        bluetoothSignal = it.rssi
                    }
                }.sortedWith(BluetoothSignalComparator()).toMutableList()
                // An empty scan reports an empty list at once, without a server call.
                if(locks.isEmpty()){
                    view?.onLocksLoaded(locks)
                }else{
                    // The server lookup is a suspend call, so it is launched in the presenter's
                    // scope from the scan callback.
                    scope.launch {
                        val payload = mapOf<String, Any?>(
                                "lockIds" to locks.map {it.lockId},
                                "phoneNumber" to UserSession.getInstance().phone
                        )
                        val result = RemoteRepository.get().checkLockInstalledByLockIds(payload)
                        if(result.code == 0){
                            val serverLocks = result.data
                            // 过滤服务器上的锁
                            val cursor = locks.iterator()
                            while (cursor.hasNext()){
                                val index = indexOfLockId(cursor.next().lockId, serverLocks)
                                if(index != -1){
                                    cursor.remove()
                                }
                            }
                            // A null data field leaves only the unmatched scanned locks.
                            if(serverLocks != null)
                            locks.addAll(serverLocks)
                            view?.onLocksLoaded(locks)
                        }else{
                            ToastUtils.showToast(result.message)
                            view?.showError()
                        }
                    }
                }
            }

            override fun onLeScan(bleDevice: BleDevice) {
                // results are handled once the scan has finished
            }
        })
    }

    /**
     * Polls every 500 ms on the main dispatcher until Bluetooth is on or the scope is cancelled,
     * then waits a further six seconds before returning.
     */
    suspend fun waitForBluetooth(){
        withContext(Dispatchers.Main) {
            while (!BleManager.getInstance().isBlueEnable && scope.isActive) {
                delay(500)
            }
            LogUtils.debug("bluetooth already open")
            delay(6 * 1000)
        }
    }
}
