package app.lock

import app.apartment.ble.callback.PacketListener
import app.apartment.ble.core.BleUtils
import c.c.a.a_2
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockUserBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockUtils : PacketListener {
    var isActive: Boolean = false
        private set
    private var callback: ((Int, LockBean) -> Unit)? = null
    private val callbackHolder = MessageHandler()
    private var privateKeys: MutableMap<String, PrivateKeyBean?> = LinkedHashMap()
    private var lockUsers: MutableMap<String, LockUserBean> = LinkedHashMap()
    private var currentLock: LockBean? = null
    private var isHandled: Boolean = false
    private val scope = MainScope()

    // 初始化锁
    fun initLock2(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        // commandCode is one shared field, so each command call replaces the value set by any
        // earlier call.
        commandCode = 12298
        startInternal(lock, lockAction, callback)
    }

    // 重置锁
    fun resetLock2(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = 12299
        startInternal(lock, handleFirmwareUpload, callback)
    }

    // 同步时间
    fun syncTime(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = 12292
        startInternal(lock, unlockAction, callback)
    }

    // 校准锁
    fun calibrateLock(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = 12293
        startInternal(lock, calibrateTask, callback)
    }

    // 读蓝牙钥匙
    fun readBlueKey(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = 12304
        // A cached entry can hold null after a failed load, so a null value also triggers a fresh
        // load on the next call.
        if (privateKeys[lock.lockId] == null) {
            scope.launch {
                // withContext switches to IO only for the load; this coroutine runs on MainScope,
                // so the map update and the callback run back on the main thread.
                val result = LoadPrivateKeyCoroutine(lock.lockId)//获取锁的私钥，然后存放在私钥列表中
                // A null result is stored too, but still reads as null, so the check below fails
                // and the next call loads again.
                lock.lockId?.let { it1 -> privateKeys.put(it1, result) }
                // If lockId is null nothing is stored and this lookup stays null, so the caller
                // gets -6.
                if (privateKeys[lock.lockId] == null) {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                } else {
                    startInternal(lock, handleReadBlueKey, callback)
                }
            }
        } else {
            startInternal(lock, handleReadBlueKey, callback)
        }
    }

    // 读取锁用户
    fun readLockUser(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = 12295
        if (privateKeys[lock.lockId] == null) {
            scope.launch {
                val result = LoadPrivateKeyCoroutine(lock.lockId)//获取锁的私钥，然后存放在私钥列表中
                lock.lockId?.let { it1 -> privateKeys.put(it1, result) }
                if (privateKeys[lock.lockId] == null) {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                } else {
                    startInternal(lock, readLockUserAction, callback)
                }
            }
        } else {
            startInternal(lock, readLockUserAction, callback)
        }
    }

    // 管理 RF 卡
    fun rfManage(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = 12336
        val cache = lock.lockId
        if (privateKeys[cache] == null) {
            scope.launch {
                val result = LoadPrivateKeyCoroutine(cache)//获取锁的私钥，然后存放在私钥列表中
                cache?.let { it1 -> privateKeys.put(it1, result) }
                if (privateKeys[lock.lockId] != null) {
                    startInternal(lock, handleManageRF, callback)
                } else {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                }
            }
        } else {
            startInternal(lock, handleManageRF, callback)
        }
    }

    // 查询密码
    fun queryPassword(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        // Same code as rfManage and queryRF; only the action passed to startInternal differs.
        commandCode = 12336
        val cache = lock.lockId
        if (privateKeys[cache] == null) {
            scope.launch {
                val result = LoadPrivateKeyCoroutine(cache)//获取锁的私钥，然后存放在私钥列表中
                cache?.let { it1 -> privateKeys.put(it1, result) }
                if (privateKeys[lock.lockId] != null) {
                    startInternal(lock, calibrateAction, callback)
                } else {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                }
            }
        } else {
            startInternal(lock, calibrateAction, callback)
        }
    }

    // 查询 RF 卡
    fun queryRF(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = 12336
        val cache = lock.lockId
        if (privateKeys[cache] == null) {
            scope.launch {
                val result = LoadPrivateKeyCoroutine(cache)//获取锁的私钥，然后存放在私钥列表中
                cache?.let { it1 -> privateKeys.put(it1, result) }
                if (privateKeys[lock.lockId] != null) {
                    startInternal(lock, fingerprintAction, callback)
                } else {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                }
            }
        } else {
            startInternal(lock, fingerprintAction, callback)
        }
    }

    // 在 IO 线程加载锁的私钥
    suspend fun LoadPrivateKeyCoroutine(lockId: String?): PrivateKeyBean? =
        withContext(Dispatchers.IO) {
            AppContext.loadPrivateKeyByLockId(lockId)
        }

    // 在 IO 线程加载锁的用户信息
    suspend fun LoadLockUserCoroutine(lockId: String?, commandName: String?, userid: String?): LockUserBean? =
        withContext(Dispatchers.IO) {
            AppContext.loadLockUserByLockId(lockId, commandName, userid)
        }

    private val calibrateAction: suspend () -> Unit

    private val calibrateTask: suspend () -> Unit

    private var sequence: Int = 1

    // 断开蓝牙连接并移除监听
    fun shutdown() {
        a_2.x().j()
        // The stored callback is dropped here, so results arriving after shutdown have no caller
        // to report to.
        this.callback = null
        this.isActive = false
        BleUtils.getInstance().removeListener(this)
    }

    private val handleReadBlueKey: suspend () -> Unit

    private val lockAction: suspend () -> Unit

    private val unlockAction: suspend () -> Unit

    /**
     * Int literals assigned here must fit a Short (at most 32767); 12336 does, a larger one would
     * not compile.
     */
    private var commandCode: Short = 0

    private val handleManageRF: suspend () -> Unit

    private val readLockUserAction: suspend () -> Unit

    private val handleFirmwareUpload: suspend () -> Unit

    private val handleReadLockUser: suspend () -> Unit

    // 移除缓存的私钥和锁用户
    fun removeCachedUser(mac: String?, userId: String?) {
        // A removed entry reads as null, so the next command for that key loads the private key
        // again.
        privateKeys.remove(mac)
        // A null userId leaves the user cache untouched.
        userId?.let { lockUsers.remove(it) }
    }

    private val fingerprintAction: suspend () -> Unit

}
