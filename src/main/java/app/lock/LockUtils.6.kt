package app.lock

import app.apartment.ble.callback.PacketListener
import app.util.LogUtils
import c.c.a.a as BleManager
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockUserBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class LockUtils : PacketListener {
    private var currentLock: LockBean? = null
    private var active = false
    private var commandCode: Short = 0
    private val privateKeys = mutableMapOf<String, PrivateKeyBean>() // lockId -> key
    private val lockUsers = mutableMapOf<String, LockUserBean>()
    private val scope = MainScope()

    // ===== Operations =====
    
    /**
     * 静音/关闭语音操作
     */
    fun setMute(lock: LockBean, callback: ((Int, LockBean) -> Unit)?) {
        commandCode = 12336
        // The key is fetched once per lockId and cached. A lock with a null lockId is never
        // cached, so it always ends in -6.
        if (privateKeys[lock.lockId] == null) {
            scope.launch {
                val response = queryPrivateKey(lock.lockId)
                lock.lockId?.let { privateKeys[it] = response }
                if (privateKeys[lock.lockId] == null) {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                } else {
                    startInternal(lock, handleMute, callback)
                }
            }
        } else {
            startInternal(lock, handleMute, callback)
        }
    }

    // ===== Helpers =====
    
    suspend fun waitForBluetooth() {
        withContext(Dispatchers.Main) {
            val startTime = System.currentTimeMillis()
            // Poll for up to 5 seconds until Bluetooth is on
            while (!BleManager.x().K() && scope.isActive) {
                if (System.currentTimeMillis() - startTime >= 5000) {
                    break
                }
                delay(500)
            }

            if (BleManager.x().K()) {
                LogUtils.debug("bluetooth already open")
                delay(4000)
            } else {
                scope.launch {
                    ToastUtils.showToast("请手动打开蓝牙")
                    notifyStatic(-2, currentLock, false)
                }
                // On timeout, callers see -2 and the operation is marked inactive.
                active = false
            }
        }
    }
    
    companion object {
        @Volatile
        private var INSTANCE: LockUtils? = null
        
        fun getInstance(): LockUtils {
            // Double-checked locking. @Volatile lets other threads see the published instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: LockUtils().also { INSTANCE = it }
            }
        }

        /**
         * MAC地址格式转换
         */
        fun formatMac(origin: String?): String? {
            if (origin == null) return null
            // Drops the first four characters, then emits the rest two characters at a time from
            // the end, so byte order is reversed: "ABCD112233445566" gives "66:55:44:33:22:11".
            // The input needs at least four characters and an even-length remainder.
            var mac = origin.substring(4)
            val sb = StringBuffer()
            var i = mac.length - 1
            val charArray = mac.toCharArray()
            while (i >= 0) {
                sb.append(charArray[i - 1])
                sb.append(charArray[i])
                if (i > 1) sb.append(":")
                i -= 2
            }
            return sb.toString().uppercase(Locale.CHINA)
        }
    }
}
