package app.lock

import app.apartment.ble.callback.PacketListener
import app.apartment.ble.session.LockCommandManager
import app.util.LogUtils
import c.c.a.a_2
import com.obtetec.libprotocol.utils.CryptoUtils
import com.obtetec.smartlock.model.bean.AuthCodeBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockUserBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class LockUtils : PacketListener {

    private val scope = MainScope()

    private var privateKeys: MutableMap<String, PrivateKeyBean> = LinkedHashMap()
    private var lockUsers: MutableMap<String, LockUserBean> = LinkedHashMap()

    private var callback: ((Int, LockBean) -> Unit)? = null
    private var active = false
    private var sequence = 1

    /**
     * This is set only in start. Reading it before any start call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lock: LockBean //当前正在操作的锁信息

    private var commandCode: Short = 0 //功能码

    private val callbackHolder = MessageHandler()

    /**
     * @param lock 该锁的一些信息
     * @param callback 操作执行的回调函数
     */
    fun startLocking(lock: LockBean, callback: ((Int, LockBean) -> Unit)?) {
        // commandCode is written before start, even when start drops the request.
        commandCode = 12305
        start(lock, handleAddUser, callback)
    }

    /**
     * 添加密码 必先开门以获取私钥
     * @param lock 该锁的一些信息
     * @param callback 操作执行的回调函数
     */
    fun addPassword(lock: LockBean, callback: ((Int, LockBean) -> Unit)?) {
        commandCode = 12336
        if (privateKeys[lock.lockId] == null) {
            // 私钥不存在时先查询私钥
            scope.launch {
                val privateKeyBean = queryPrivateKey(lock.lockId)
                lock.lockId?.let {
                    privateKeys[it] = privateKeyBean
                }
                // A null query result, or a null lockId that skipped caching, leaves no key. The
                // callback then gets -6 and start is never reached.
                if (privateKeys[lock.lockId] == null) {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                } else {
                    start(lock, handleAddPassword, callback)
                }
            }
        } else {
            start(lock, handleAddPassword, callback)
        }
    }

    /**
     * 添加RF卡 必先开门以获取私钥
     * @param lock 该锁的一些信息
     * @param callback 操作执行的回调函数
     */
    fun addRF(lock: LockBean, callback: ((Int, LockBean) -> Unit)?) {
        commandCode = 12336
        if (privateKeys[lock.lockId] == null) {
            // 私钥不存在时先查询私钥
            scope.launch {
                val privateKeyBean = queryPrivateKey(lock.lockId)
                lock.lockId?.let {
                    privateKeys[it] = privateKeyBean
                }
                if (privateKeys[lock.lockId] == null) {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                } else {
                    start(lock, handleAddRF, callback)
                }
            }
        } else {
            start(lock, handleAddRF, callback)
        }
    }

    /**
     * 执行对该锁的操作，蓝牙未开启时会先尝试打开蓝牙
     * @param lock 该锁的一些信息
     * @param action suspend函数，内部定义了具体的处理逻辑
     */
    private fun start(
        lock: LockBean,
        action: suspend () -> Unit,
        callback: ((Int, LockBean) -> Unit)?
    ) {
        // While an operation is active, start drops the request without calling the callback.
        // Callers get no result for a rejected call.
        if (!active) {
            active = true
            this.callback = callback
            this.lock = lock
            // The sequence restarts at 1 for each accepted operation.
            sequence = 1

            scope.launch {
                // If this check fails, a second call and a wait come before one retry of the same
                // check.
                if (a_2.x().K()) {
                    connectAndRun(action)
                } else {
                    a_2.x().k()
                    waitForBluetooth()
                    if (a_2.x().K()) {
                        connectAndRun(action)
                    } else {
                        ToastUtils.showToast("请手动打开蓝牙")
                        // Result -2 is reported, then active is cleared so a later start is
                        // accepted again.
                        notifyResult(-2, lock, false)
                        active = false
                    }
                }
            }
        }
    }

    private fun sendOpenCommand(
        lock: LockBean,
        value: Int,
        length: Byte,
        code: ByteArray?
    ) {
        // The key comes from this.lock, the lock stored by start, not from the lock parameter. It
        // is sent before addUser.
        LockCommandManager.getInstance().sendConnect(privateKeys[this.lock.lockId]?.commKey)
        LogUtils.d(
            "token:$value, authCodeLen:${length.toInt()}"
        )
        LogUtils.d(lock.keyBean)
        // The parsed value is divided by 1000 and cut to Int, for example 86400000 becomes 86400.
        // A missing date becomes 0.
        val startTime =
            lock.keyBean?.startDate?.let { DateUtils.parseDate(it) }?.div(1000)
                ?.toInt()
        val expireTime =
            lock.keyBean?.expireDate?.let { DateUtils.parseDate(it) }?.div(1000)
                ?.toInt()
        LockCommandManager.getInstance().addUser(
            lock.lockId,
            lock.keyBean?.authUserId,
            lock.keyBean?.keyId,
            lock.keyBean?.userId,
            lock.keyBean?.openMode ?: 0,
            lock.keyBean?.keyType ?: 0,
            startTime ?: 0,
            expireTime ?: 0,
            lock.keyBean?.role ?: 0,
            if (lock.keyBean?.password != null)
                lock.keyBean?.password else null,
            value,
            length,
            code,
            false
        )
    }

    private fun notifyResult(result: Int, lock: LockBean, isBusy: Boolean) {
        // When isBusy is set, this call runs before the callback, never after.
        if (isBusy) {
            a_2.x().j()
        }
        callback?.invoke(result, lock)
    }

    private var busy: Boolean = false

    private val unlockAction: suspend () -> Unit
    private val fingerprintAction: suspend () -> Unit
    private val calibrateAction: suspend () -> Unit
    private val handleAddUser: suspend () -> Unit
    private val handleDeleteUser: suspend () -> Unit
    private val handleDeleteFinger: suspend () -> Unit
    private val handleAddPassword: suspend () -> Unit
    private val handleDeletePassword: suspend () -> Unit
    private val handleQueryUsers: suspend () -> Unit
    private val handleAuth: suspend () -> Unit
    private val handleDeleteRF: suspend () -> Unit
    private val handleAddRF: suspend () -> Unit
    private val mute: suspend () -> Unit
    private val handleControl: suspend () -> Unit

    private fun sendDeleteUser(
        lock: LockBean,
        value: Int,
        length: Byte,
        code: ByteArray
    ) {
        // The key is looked up by lock.lockId, but the command carries keyBean.lockId.
        LockCommandManager.getInstance().sendConnect(privateKeys[lock.lockId]?.commKey)
        LogUtils.d("deleteUser,${lock.keyBean}")
        LockCommandManager.getInstance().deleteUser(
            lock.keyBean?.lockId,
            lock.keyBean?.authUserId,
            lock.keyBean?.keyId,
            lock.keyBean?.userId,
            value, length, code
        )
    }

    /**
     * 发送验证码
     */
    private fun sendAuthInfo(it: LockBean, authCodeBean: AuthCodeBean?) {
        // A disconnect for this lock is sent before the private-key request.
        LockCommandManager.getInstance().sendDisconnect(it.lockId)
        val hexStr2Byte: ByteArray? = CryptoUtils.hexStr2Byte(authCodeBean?.authKey)
        LogUtils.d(
            "lockId:${it.lockId},keyId:${it.keyBean?.keyId}, authUserId:${it.keyBean?.authUserId}, authTime:${authCodeBean?.authTime ?: 0}"
        )
        LockCommandManager.getInstance().getPrivateKey(
            it.lockId,
            it.keyBean?.keyId,
            it.keyBean?.authUserId,
            authCodeBean?.authTime ?: 0,
            16,
            hexStr2Byte
        )
    }

}
