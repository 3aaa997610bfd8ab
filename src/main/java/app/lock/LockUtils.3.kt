package app.lock

import app.apartment.ble.callback.PacketListener
import app.apartment.ble.session.LockCommandManager
import app.util.LogUtils
import com.obtetec.smartlock.model.bean.AuthCodeBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockUserBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean
import com.obtetec.smartlock.model.bean.ResponseBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Lock-handling class. This part covers the key and user checks that run before a lock command,
// the connect-and-run helper, and the entry points that start add-user, reset, verify and clear operations.
// Declared elsewhere in this class:
//   private fun sendOpenCommand(bean: LockBean, code: Int, flag: Byte, data: ByteArray?)
//   private fun notifyResult(code: Int, bean: LockBean, finish: Boolean)
//   private fun saveAuthCode(bean: LockBean, authCode: AuthCodeBean?)
//   suspend fun queryPrivateKey(lockId: String?): PrivateKeyBean
//   suspend fun queryLockUser(userId: String?, lockId: String?, keyId: String?): LockUserBean
//   private fun startInternal(lock: LockBean, action: suspend () -> Unit, listener: ((Int, LockBean) -> Unit)?)
class LockUtils : PacketListener {

    /**
     * lock is lateinit, so it must be set before check, checkOnlyPrivateKey or connectAndRun read
     * it.
     */
    private lateinit var lock: LockBean
    private var isBusy: Boolean = false
    private var commandCode: Short = 0
    private var isReset: Boolean = false
    var sequence = 1
    var privateKeys: MutableMap<String, PrivateKeyBean> = LinkedHashMap()
    var lockUsers: MutableMap<String, LockUserBean> = LinkedHashMap()
    private val callbackHolder = MessageHandler()

    private val unlockAction: (suspend () -> Unit)

    private val lockAction: (suspend () -> Unit)

    private val calibrateTask: (suspend () -> Unit)

    private val handleAddUser: (suspend () -> Unit)

    private val handleDeleteUser: (suspend () -> Unit)

    private val closeAction: (suspend () -> Unit)

    fun initLock(lock: LockBean, listener: ((Int, LockBean) -> Unit)?) {
        commandCode = 12289
        startInternal(lock, handleAddUser, listener)
    }

    suspend fun check(afterCheck: suspend () -> Unit) {
        // Private keys are cached per lock id, so a hit skips the query. The result is stored only
        // for a non-null lockId, so with a null id this lookup misses on every call.
        if (privateKeys[lock.lockId] == null) {
            val privateKeyBean = queryPrivateKey(lock.lockId)
            lock.lockId?.let { privateKeys[it] = privateKeyBean }
        }
        if (lockUsers[lock.keyBean?.keyId] == null) {
            val lockUserBean =
                queryLockUser(
                    lock.keyBean?.userId,
                    lock.lockId,
                    lock.keyBean?.keyId
                )
            lock.keyBean?.keyId?.let { lockUsers[it] = lockUserBean }
        }
        // 私钥不为空的情况
        if (privateKeys[lock.lockId] != null) {
            // There is a private key but no user record for this key, so an open command with code
            // 0, flag 0 and no data is sent and afterCheck is not run.
            if (lockUsers[lock.keyBean?.keyId] == null) {
                sendOpenCommand(lock, 0, 0, null)
            } else
                afterCheck()
        } else {
            // With no private key, the flow continues by asking for an auth code. Code 0 saves it,
            // code 205 disconnects and requests the public key, and any other code ends the
            // operation with result -5.
            val result: ResponseBase<AuthCodeBean> =
                AuthCodeApi.requestAuthCodeByDevice(lock.lockId, lock.keyBean?.userId)
            if (result.code == 0) {
                saveAuthCode(lock, result.data)
            } else if (result.code == 205) {
                LockCommandManager.getInstance().sendDisconnect(lock.lockId)
                LockCommandManager.getInstance().getPublicKey(lock.lockId)
            } else {
                // Every path that ends the operation here clears isBusy before reporting a final
                // result.
                isBusy = false
                showToast("获取私钥鉴权码失败")
                notifyResult(-5, lock, true)
            }
        }
    }

    /**
     * Same private-key flow as check, but without the lock-user lookup.
     */
    suspend fun checkOnlyPrivateKey(afterCheck: suspend () -> Unit) {
        if (privateKeys[lock.lockId] == null) {
            val privateKeyBean = queryPrivateKey(lock.lockId)
            lock.lockId?.let { privateKeys[it] = privateKeyBean }
        }
        // 私钥不为空的情况
        if (privateKeys[lock.lockId] != null) {
            afterCheck()
        } else {
            val result =
                AuthCodeApi.requestAuthCodeByDevice(lock.lockId, lock.keyBean?.userId)
            if (result.code == 0) {
                saveAuthCode(lock, result.data)
            } else if (result.code == 205) {
                LockCommandManager.getInstance().sendDisconnect(lock.lockId)
                LockCommandManager.getInstance().getPublicKey(lock.lockId)
            } else {
                isBusy = false
                showToast("获取私钥鉴权码失败")
                notifyResult(-5, lock, true)
            }
        }
    }

    suspend fun connectAndRun(action: (suspend () -> Unit)) {
        // If lock.mac is already connected, the action runs at once. Otherwise it runs only after
        // a successful connect callback.
        if (c.c.a.a_2.x().M(lock.mac)) {
            action()
        } else {
            LogUtils.debug("connect to " + lock.mac)
            c.c.a.a_2.x().d(lock.mac, object : ConnectCallback {
                override fun onConnectResult(success: Boolean) {
                    try {
                        LogUtils.debug(
                            "lock   connect device ${lock.mac} $success"
                        )
                        if (success) {
                            // After a successful connect, the action runs on the main dispatcher
                            // after a 200 ms delay.
                            GlobalScope.launch(Dispatchers.Main) {
                                delay(200)
                                action()
                            }
                        } else {
                            isBusy = false
                            notifyResult(AppConstants.FAILD_100, lock, true)
                        }

                    } catch (e: Exception) {
                        // Exceptions thrown inside the callback are printed and not passed on.
                        e.printStackTrace()
                    }
                }

                override fun onDisconnected(any: Any) {
                }

            })
        }
    }

    fun resetLock(lock: LockBean, listener: ((Int, LockBean) -> Unit)?) {
        commandCode = 12290
        isReset = true
        startInternal(lock, handleDeleteUser, listener)
    }

    fun verifyLock(lock: LockBean, listener: ((Int, LockBean) -> Unit)?) {
        commandCode = 12290
        startInternal(lock, closeAction, listener)
    }

    fun clearLock(lock: LockBean, listener: ((Int, LockBean) -> Unit)?) {
        commandCode = 12290
        // resetLock and clearLock use the same code and action and differ only in isReset.
        // verifyLock leaves isReset unchanged.
        isReset = false
        startInternal(lock, handleDeleteUser, listener)
    }

    companion object {
        const val MAX_RETRY = 1
    }
}
