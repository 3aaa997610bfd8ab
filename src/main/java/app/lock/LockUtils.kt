/*
 * Runs one Bluetooth lock operation at a time and turns the lock's replies into a single result
 * callback. Each public entry point stores a command code, may first load the lock's private key
 * on the IO dispatcher, and hands a suspend action to startInternal. startInternal claims the
 * active flag, records currentLock and the callback, enables Bluetooth if needed and connects
 * before running the action. Actions set the cached comm key on LockCommandManager and send a
 * command, or start an auth-code exchange when no key is cached. onPacket answers status-6
 * challenges with an auth code and reports final statuses through notifyResult.
 */
package app.lock

import app.apartment.ble.callback.PacketListener
import app.apartment.ble.message.AddUserResponse
import app.apartment.ble.message.BasePacket
import app.apartment.ble.message.CounterResponse
import app.apartment.ble.message.DeleteUserResponse
import app.apartment.ble.message.ErrorPacket
import app.apartment.ble.message.FirmwareDataResponse
import app.apartment.ble.message.FirmwareMessage
import app.apartment.ble.message.IndexFrame
import app.apartment.ble.message.LockInfoResponse
import app.apartment.ble.message.LockUserResponse
import app.apartment.ble.message.LogMessage
import app.apartment.ble.message.NamedFrame
import app.apartment.ble.message.OpenLockResponse
import app.apartment.ble.message.PrivateKeyResponse
import app.apartment.ble.message.ProtocolConstants
import app.apartment.ble.message.ResponseFrame
import app.apartment.ble.message.SimpleNakFrame
import app.apartment.ble.message.SimplePingFrame
import app.apartment.ble.message.TextResponse
import app.apartment.ble.message.TimeSyncMessage
import app.apartment.ble.message.UnlockMessage
import app.apartment.ble.session.LockCommandManager
import app.data.local.LockCache
import app.network.AuthCodeApi
import app.network.RemoteRepository
import app.util.LogUtils
import com.clj.fastble.BleManager
import com.obtetec.libprotocol.utils.CryptoUtils
import com.obtetec.smartlock.model.bean.AuthCodeBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockUserBean
import com.obtetec.smartlock.model.bean.OpenDoorRecordBean
import com.obtetec.smartlock.model.bean.PasswordBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean
import com.obtetec.smartlock.model.bean.RFCardBean
import com.obtetec.smartlock.model.bean.ResponseBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer
import java.util.Locale

/**
 * Every reply branch in onPacket reads currentLock, commandCode and the two caches left by the
 * last accepted request, so the state of one operation must not be replaced while its replies are
 * still arriving.
 */
class LockUtils : PacketListener {
    /**
     * Assigned only in startInternal. Reading it before the first accepted request, for example
     * when a packet reaches onPacket first, throws UninitializedPropertyAccessException, as for
     * any lateinit property.
     */
    internal lateinit var currentLock: LockBean
    /** 命令执行结果回调。 */
    private var callback: ((Int, LockBean) -> Unit)? = null
    /**
     * Chooses the follow-up command when a PrivateKeyResponse or a status-0 AddUserResponse
     * arrives. Several entry points share CMD_LOCK_SETTING, so for those the reply's responseType,
     * not this field, tells them apart.
     */
    internal var commandCode: Short = 0
    /** 为 true 时，删除用户前以蓝牙扣 id 作为钥匙的用户 id。 */
    private var isBlueKeyDelete: Boolean = false
    /**
     * Keyed by lock id. The value type is nullable because a failed load is stored as null, and a
     * stored null reads the same as a missing entry to every check in this class.
     */
    private var privateKeys: MutableMap<String, PrivateKeyBean?> = LinkedHashMap()
    /**
     * Keyed by key id and filled only by executeTask. When keyId is null the result is never
     * stored, so each executeTask call queries again.
     */
    private var lockUsers: MutableMap<String, LockUserBean?> = LinkedHashMap()
    internal val scope = MainScope()
    internal var connectRetriesLeft = MAX_RETRY
    private val messageHandler = MessageHandler()
    /**
     * Guard read by startInternal. Set there, and cleared by the result paths that end an
     * operation, by the Bluetooth-off path and by shutdown.
     */
    internal var active: Boolean = false
    val isActive: Boolean
        get() = active

    /**
     * 重置锁
     */
    private val handleReset: suspend () -> Unit = {
        executeTask {
            // Sent with token 0 and no auth code. When the lock asks for authorization, the
            // status-6 UnlockMessage branch in onPacket fetches an auth code for the token and
            // calls reset again with it.
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            LockCommandManager.getInstance().reset(currentLock.lockId, currentLock.keyBean?.userId, 0, 0, null)
        }
    }

    /**
     * 读取锁信息
     */
    private val handleReadLockInfo: suspend () -> Unit = {
        executeTask {
            // executeTask runs this block only when privateKeys already holds a key for
            // currentLock, so the comm key set here is always the cached one.
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            // The user comes from UserSession, not from keyBean. This differs from the other
            // commands.
            LockCommandManager.getInstance().readLockInfo(currentLock.lockId, UserSession.getInstance().phone)
        }
    }

    /**
     * 蓝牙开门
     */
    private val handleOpenDoor: suspend () -> Unit = {
        executeTask {
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            // The first attempt carries token 0, a zero auth length and no auth code. A status-6
            // OpenLockResponse makes onPacket rebuild the call with the lock's token and an MD5
            // auth code of length 0x10.
            LockCommandManager.getInstance().openDoor(
                currentLock.keyBean?.keyId,
                currentLock.keyBean?.userId,
                currentLock.keyBean?.openMode ?: 0,
                0,
                0,
                null,
                false
            )
        }
    }

    /**
     * 添加用户
     */
    private val handleAddUser: suspend () -> Unit = {
        executeAuthTask {
            // executeAuthTask skips the lockUsers lookup, so adding a user never goes through the
            // implicit add-user step that executeTask performs for a key that has no stored user
            // record.
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            // The token and auth code are empty here. A status-6 AddUserResponse makes onPacket
            // fetch an auth key from the server and call addLockUser again with the token and 16
            // bytes.
            addLockUser(currentLock, 0, 0, null)
        }
    }

    /**
     * 删除用户
     */
    private val handleDeleteUser: suspend () -> Unit = {
        executeAuthTask {
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            // The lock id comes from keyBean, not from currentLock.lockId as in the other
            // commands. A null keyBean sends nulls for all four ids.
            LockCommandManager.getInstance().deleteUser(
                currentLock.keyBean?.lockId,
                currentLock.keyBean?.authUserId,
                currentLock.keyBean?.keyId,
                currentLock.keyBean?.userId,
                0,
                0,
                null
            )
        }
    }

    /**
     * 读取锁用户
     */
    private val handleReadLockUser: suspend () -> Unit = {
        executeTask {
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            // currentLock.userIndex picks which user record the lock returns. The status-0
            // LockUserResponse branch copies that record into currentLock.lockUser.
            LockCommandManager.getInstance().readLockUser(
                currentLock.lockId,
                currentLock.keyBean?.userId,
                currentLock.userIndex,
                0,
                0,
                null
            )
        }
    }

    /**
     * 读取蓝牙钥匙
     */
    private val handleReadBlueKey: suspend () -> Unit = {
        LockCommandManager.getInstance().readBlueKey(currentLock.lockId)
    }

    /**
     * 添加密码
     */
    private val handleAddPassword: suspend () -> Unit = {
        executeAuthTask {
            // Runs only after executeAuthTask has found or stored a private key. If no key can be
            // found, an auth-code exchange is started instead and this block does not run.
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            // 时间换算为秒
            val startTime = currentLock.passwordBean?.startTime?.let { DateUtils.parseDateTime(it) }?.div(1000)?.toInt()
            val endTime = currentLock.passwordBean?.endTime?.let { DateUtils.parseDateTime(it) }?.div(1000)?.toInt()
            // The fallbacks are password slot 1 and a use-count limit of 3. The token, auth length
            // and auth code are empty; a status-6 ResponseFrame of type TYPE_SET_PASSWORD resends
            // the call with them.
            LockCommandManager.getInstance().setPassword(
                currentLock.keyBean?.keyId,
                currentLock.keyBean?.userId,
                currentLock.passwordBean?.pwdNo ?: 1,
                currentLock.passwordBean?.pwd,
                currentLock.passwordBean?.useCountLimit?.toByte() ?: 3,
                0,
                startTime ?: 0,
                endTime ?: 0,
                0,
                null
            )
        }
    }

    /**
     * 删除密码，与添加密码共用同一指令，次数默认为 0
     */
    private val handleDeletePassword: suspend () -> Unit = {
        executeAuthTask {
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            val startTime = currentLock.passwordBean?.startTime?.let { DateUtils.parseDateTime(it) }?.div(1000)?.toInt()
            val endTime = currentLock.passwordBean?.endTime?.let { DateUtils.parseDateTime(it) }?.div(1000)?.toInt()
            // The only difference from handleAddPassword is the fallback count of 0. A non-null
            // useCountLimit on passwordBean is still sent unchanged, so the count is 0 only when
            // that field is null.
            LockCommandManager.getInstance().setPassword(
                currentLock.keyBean?.keyId,
                currentLock.keyBean?.userId,
                currentLock.passwordBean?.pwdNo ?: 1,
                currentLock.passwordBean?.pwd,
                currentLock.passwordBean?.useCountLimit?.toByte() ?: 0,
                0,
                startTime ?: 0,
                endTime ?: 0,
                0,
                null
            )
        }
    }

    /**
     * 查询密码
     */
    private val handleQueryPassword: suspend () -> Unit = {
        executeAuthTask {
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            // A status-0 ResponseFrame of type TYPE_QUERY_PASSWORDS carries the result and becomes
            // currentLock.passwordBeanList.
            LockCommandManager.getInstance().queryPassword(currentLock.keyBean?.keyId, currentLock.keyBean?.userId)
        }
    }

    /**
     * 固件更新
     */
    private val handleFirmwareUpload: suspend () -> Unit = {
        executeAuthTask {
            LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
            // Starts the upgrade with token 0. The status-6 IndexFrame branch fetches an auth key
            // and restarts it with a token, and a status-0 IndexFrame begins sending firmware
            // chunks.
            LockCommandManager.getInstance().startFirmwareUpgrade(
                currentLock.lockId,
                currentLock.keyBean?.userId,
                currentLock.firmwareBean?.fileVersion ?: 0,
                currentLock.firmwareBean?.data,
                0,
                0,
                null
            )
        }
    }

    /**
     * 修改静音
     */
    private val handleMute: suspend () -> Unit = {
        LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
        LockCommandManager.getInstance().setMute(currentLock.lockId, currentLock.keyBean?.userId, currentLock.muteFlag)
    }

    /**
     * 添加RF卡
     */
    private val handleAddRF: suspend () -> Unit = {
        LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
        val startTime = DateUtils.parseDateTime(currentLock.rfCardBean?.startTime)?.div(1000)?.toInt()
        val endTime = DateUtils.parseDateTime(currentLock.rfCardBean?.endTime)?.div(1000)?.toInt()
        LockCommandManager.getInstance().addRfCard(
            currentLock.keyBean?.keyId,
            currentLock.keyBean?.userId,
            currentLock.rfCardBean?.cardIndex ?: 1,
            startTime ?: 0,
            endTime ?: 0,
            0,
            0,
            null
        )
    }

    /**
     * 查询RF卡
     */
    private val handleQueryRF: suspend () -> Unit = {
        LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
        LockCommandManager.getInstance().queryRfCard(currentLock.keyBean?.keyId, currentLock.keyBean?.userId)
    }

    /**
     * 管理RF卡
     */
    private val handleManageRF: suspend () -> Unit = {
        LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
        val startTime = DateUtils.parseDateTime(currentLock.rfCardBean?.startTime)?.div(1000)?.toInt()
        val endTime = DateUtils.parseDateTime(currentLock.rfCardBean?.endTime)?.div(1000)?.toInt()
        LockCommandManager.getInstance().manageRfCard(
            currentLock.keyBean?.keyId,
            currentLock.keyBean?.userId,
            currentLock.rfCardBean?.cardIndex ?: 1,
            currentLock.rfCardBean?.action ?: 0,
            startTime ?: 0,
            endTime ?: 0,
            0,
            0,
            null
        )
    }

    /**
     * @param lock 该锁的一些信息
     * @param callback 操作执行的回调函数
     */
    fun startLocking(lock: LockBean, callback: ((Int, LockBean) -> Unit)?) {
        // commandCode is written before startInternal, even when it drops the request.
        commandCode = ProtocolConstants.CMD_BIND_BLUE_KEY
        // Sends the same add-user action as addUser. onPacket handles CMD_BIND_BLUE_KEY exactly
        // like CMD_ADD_USER in both the private-key and the add-user branches.
        startInternal(lock, handleAddUser, callback)
    }

    /**
     * 添加密码 必先开门以获取私钥
     * @param lock 该锁的一些信息
     * @param callback 操作执行的回调函数
     */
    fun addPassword(lock: LockBean, callback: ((Int, LockBean) -> Unit)?) {
        commandCode = ProtocolConstants.CMD_LOCK_SETTING
        // On a cache miss, the key is loaded in a coroutine, so startInternal runs later on the
        // main dispatcher. On a hit, it runs right away within this call.
        if (privateKeys[lock.lockId] == null) {
            // 私钥不存在时先查询私钥
            scope.launch {
                val privateKeyBean = queryPrivateKey(lock.lockId)
                lock.lockId?.let {
                    // A null lockId stores nothing, so the check below misses and the caller gets
                    // -6. Here active is never set, so no operation is held.
                    privateKeys[it] = privateKeyBean
                }
                if (privateKeys[lock.lockId] == null) {
                    // -6 is reported directly to the callback passed in, not through notifyResult.
                    // No connection exists yet, so there is nothing to disconnect.
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                } else {
                    startInternal(lock, handleAddPassword, callback)
                }
            }
        } else {
            startInternal(lock, handleAddPassword, callback)
        }
    }

    /**
     * 添加RF卡 必先开门以获取私钥
     * @param lock 该锁的一些信息
     * @param callback 操作执行的回调函数
     */
    fun addRF(lock: LockBean, callback: ((Int, LockBean) -> Unit)?) {
        commandCode = ProtocolConstants.CMD_LOCK_SETTING
        // Same key pre-check as addPassword. handleAddRF sends its command without
        // executeAuthTask, so this check is the only point where a missing key stops the
        // operation.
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
                    startInternal(lock, handleAddRF, callback)
                }
            }
        } else {
            startInternal(lock, handleAddRF, callback)
        }
    }

    /**
     * Needs no key pre-check, because handleAddUser goes through executeAuthTask, which loads or
     * requests the key itself.
     */
    fun addUser(lock: LockBean, listener: ((Int, LockBean) -> Unit)?) {
        commandCode = ProtocolConstants.CMD_ADD_USER
        startInternal(lock, handleAddUser, listener)
    }

    /**
     * When the flag is set, the status-6 DeleteUserResponse branch overwrites keyBean.userId with
     * blueKeyBean.blueKeyId before sending the authorized delete. This changes the LockBean the
     * caller passed in.
     */
    fun takeBackBlueKey(lock: LockBean, listener: ((Int, LockBean) -> Unit)?) {
        commandCode = ProtocolConstants.CMD_DELETE_USER
        isBlueKeyDelete = true
        startInternal(lock, handleDeleteUser, listener)
    }

    /**
     * No key pre-check here. If the key has to be fetched from the lock, the CMD_LOCK_SETTING case
     * of the PrivateKeyResponse branch runs handleDeletePassword again once the key arrives.
     */
    fun deletePassword(lock: LockBean, listener: ((Int, LockBean) -> Unit)?) {
        commandCode = ProtocolConstants.CMD_LOCK_SETTING
        startInternal(lock, handleDeletePassword, listener)
    }

    fun deleteUser(lock: LockBean, listener: ((Int, LockBean) -> Unit)?) {
        commandCode = ProtocolConstants.CMD_DELETE_USER
        // takeBackBlueKey and deleteUser use the same code and action and differ only in
        // isBlueKeyDelete. deletePassword leaves isBlueKeyDelete unchanged.
        isBlueKeyDelete = false
        startInternal(lock, handleDeleteUser, listener)
    }

    // 读取锁信息
    fun readLockInfo(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        // handleReadLockInfo runs through executeTask. A key with no stored user record is
        // therefore first added to the lock, and the read is sent after a status-0
        // AddUserResponse.
        commandCode = ProtocolConstants.CMD_READ_LOCK_INFO
        startInternal(lock, handleReadLockInfo, callback)
    }

    // 固件升级
    fun upgradeFirmware(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        // firmwareBean.dataOffset and dataLen are advanced by onPacket as chunks are acknowledged,
        // so they should start at the desired offset, normally 0, before this call.
        commandCode = ProtocolConstants.CMD_FIRMWARE_START
        startInternal(lock, handleFirmwareUpload, callback)
    }

    // 重置锁
    fun resetLock(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = ProtocolConstants.CMD_RESET_LOCK
        startInternal(lock, handleReset, callback)
    }

    // 蓝牙开门
    fun openDoor(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        // Goes through executeTask like readLockInfo. A first open for a key with no stored user
        // record sends an add-user command, and the actual open follows from the status-0
        // AddUserResponse branch.
        commandCode = ProtocolConstants.CMD_OPEN_DOOR
        startInternal(lock, handleOpenDoor, callback)
    }

    // 读蓝牙钥匙
    fun readBlueKey(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = ProtocolConstants.CMD_READ_BLUE_KEY
        // handleReadBlueKey sends readBlueKey without setting a comm key and without executeTask.
        // The TextResponse branch then binds using the cached commKey and signKey, which is why a
        // cached key is required first.
        if (privateKeys[lock.lockId] == null) {
            scope.launch {
                val result = queryPrivateKey(lock.lockId)//获取锁的私钥，然后存放在私钥列表中
                lock.lockId?.let { id -> privateKeys.put(id, result) }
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
        commandCode = ProtocolConstants.CMD_READ_LOCK_USER
        // Even with a cached key, handleReadLockUser still runs through executeTask and its
        // lockUsers check before the read is sent.
        if (privateKeys[lock.lockId] == null) {
            scope.launch {
                val result = queryPrivateKey(lock.lockId)//获取锁的私钥，然后存放在私钥列表中
                lock.lockId?.let { id -> privateKeys.put(id, result) }
                if (privateKeys[lock.lockId] == null) {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                } else {
                    startInternal(lock, handleReadLockUser, callback)
                }
            }
        } else {
            startInternal(lock, handleReadLockUser, callback)
        }
    }

    // 管理 RF 卡
    fun manageRfCards(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = ProtocolConstants.CMD_LOCK_SETTING
        val lockId = lock.lockId
        // handleManageRF sends its command directly, so this check is the only key gate. The
        // TYPE_MANAGE_RF_CARD status-6 reply hashes the cached signKey.
        if (privateKeys[lockId] == null) {
            scope.launch {
                val result = queryPrivateKey(lockId)//获取锁的私钥，然后存放在私钥列表中
                lockId?.let { id -> privateKeys.put(id, result) }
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
        // Same code as manageRfCards and queryRfCard; only the action passed to startInternal
        // differs.
        commandCode = ProtocolConstants.CMD_LOCK_SETTING
        val lockId = lock.lockId
        // handleQueryPassword runs through executeAuthTask, which would also load the key, so on a
        // miss the key is looked up twice: once here and once in that method.
        if (privateKeys[lockId] == null) {
            scope.launch {
                val result = queryPrivateKey(lockId)//获取锁的私钥，然后存放在私钥列表中
                lockId?.let { id -> privateKeys.put(id, result) }
                if (privateKeys[lock.lockId] != null) {
                    startInternal(lock, handleQueryPassword, callback)
                } else {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                }
            }
        } else {
            startInternal(lock, handleQueryPassword, callback)
        }
    }

    // 查询 RF 卡
    fun queryRfCard(lock: LockBean, callback: ((Int, LockBean) -> Unit)? = null) {
        commandCode = ProtocolConstants.CMD_LOCK_SETTING
        val lockId = lock.lockId
        // handleQueryRF sends queryRfCard directly. A status-0 ResponseFrame of type
        // TYPE_QUERY_RF_CARDS fills currentLock.rfCardList.
        if (privateKeys[lockId] == null) {
            scope.launch {
                val result = queryPrivateKey(lockId)//获取锁的私钥，然后存放在私钥列表中
                lockId?.let { id -> privateKeys.put(id, result) }
                if (privateKeys[lock.lockId] != null) {
                    startInternal(lock, handleQueryRF, callback)
                } else {
                    callback?.invoke(-6, lock)
                    ToastUtils.showToast("私钥不存在，请先开一次门锁")
                }
            }
        } else {
            startInternal(lock, handleQueryRF, callback)
        }
    }

    /**
     * 静音/关闭语音操作
     */
    fun setMute(lock: LockBean, callback: ((Int, LockBean) -> Unit)?) {
        commandCode = ProtocolConstants.CMD_LOCK_SETTING
        // handleMute sends setMute directly with the cached comm key. The status-0 TYPE_SET_MUTE
        // ResponseFrame reports the result.
        if (privateKeys[lock.lockId] == null) {
            scope.launch {
                val privateKeyBean = queryPrivateKey(lock.lockId)
                lock.lockId?.let { privateKeys[it] = privateKeyBean }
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

    /**
     * 执行对该锁的操作，蓝牙未开启时会先尝试打开蓝牙
     * @param lock 该锁的一些信息
     * @param action suspend函数，内部定义了具体的处理逻辑
     */
    private fun startInternal(
        lock: LockBean,
        action: suspend () -> Unit,
        callback: ((Int, LockBean) -> Unit)?
    ) {
        // While an operation is active, startInternal drops the request without calling the
        // callback. Callers get no result for a rejected call.
        if (!active) {
            // Set before the coroutine is launched, so a second call made before the connection
            // finishes is already rejected by the guard above.
            active = true
            this.callback = callback
            this.currentLock = lock
            // The retry count restarts at MAX_RETRY for each accepted operation.
            connectRetriesLeft = MAX_RETRY

            // MainScope runs this on the main dispatcher. The suspend points are waitForBluetooth
            // and any key or user lookups the action makes, which switch to IO.
            scope.launch {
                if (BleManager.getInstance().isBlueEnable) {
                    connectAndRun(action)
                } else {
                    // The enable request is asynchronous, so waitForBluetooth polls the adapter
                    // state before the same check is made again.
                    BleManager.getInstance().enableBluetooth()
                    waitForBluetooth()
                    if (BleManager.getInstance().isBlueEnable) {
                        connectAndRun(action)
                    } else {
                        ToastUtils.showToast("请手动打开蓝牙")
                        // isBusy is false because no connection has been made. active is cleared
                        // only after notifyResult returns, so a request started from inside this
                        // callback is dropped by the guard above.
                        notifyResult(-2, lock, false)
                        active = false
                    }
                }
            }
        }
    }

    /**
     * Sends the add-user command built from lock.keyBean. The times are converted from
     * milliseconds to seconds. token, authCodeLen and authCode are 0, 0 and null on the first
     * round and carry the server's auth key on the second.
     */
    private fun addLockUser(
        lock: LockBean,
        token: Int,
        authCodeLen: Byte,
        authCode: ByteArray?
    ) {
        // The key comes from currentLock, the lock stored by startInternal, not from the lock
        // parameter. It is sent before addUser.
        LockCommandManager.getInstance().setCommKey(privateKeys[currentLock.lockId]?.commKey)
        LogUtils.debug(
            "token:$token, authCodeLen:${authCodeLen.toInt()}"
        )
        LogUtils.debug(lock.keyBean)
        // A missing or unparsed date leaves the value null, and the call below then sends 0. For
        // example, 1700000000000 ms is sent as 1700000000.
        val startTime =
            lock.keyBean?.startDate?.let { DateUtils.parseDateTime(it) }?.div(1000)
                ?.toInt()
        val expireTime =
            lock.keyBean?.expireDate?.let { DateUtils.parseDateTime(it) }?.div(1000)
                ?.toInt()
        // openMode, keyType and role each fall back to 0 when keyBean or the field is null. The
        // last argument is always false from this class.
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
            lock.keyBean?.password,
            token,
            authCodeLen,
            authCode,
            false
        )
    }

    /**
     * isBusy true disconnects every device before the callback runs. After shutdown the callback
     * is null, so any later result is dropped without notice.
     */
    internal fun notifyResult(result: Int, lock: LockBean, isBusy: Boolean) {
        if (isBusy) {
            BleManager.getInstance().disconnectAllDevice()
        }
        callback?.invoke(result, lock)
    }

    /**
     * Unlike addLockUser, the comm key here is looked up with the lock parameter's id. The ids
     * come from keyBean, which for a blue-key delete already holds the overwritten userId.
     */
    private fun deleteLockUser(
        lock: LockBean,
        token: Int,
        authCodeLen: Byte,
        authCode: ByteArray?
    ) {
        LockCommandManager.getInstance().setCommKey(privateKeys[lock.lockId]?.commKey)
        LogUtils.debug("deleteUser,${lock.keyBean}")
        LockCommandManager.getInstance().deleteUser(
            lock.keyBean?.lockId,
            lock.keyBean?.authUserId,
            lock.keyBean?.keyId,
            lock.keyBean?.userId,
            token, authCodeLen, authCode
        )
    }

    /**
     * 发送验证码
     */
    private fun sendAuthInfo(lock: LockBean, authCodeBean: AuthCodeBean?) {
        // The lock id is set as the session key before the private-key request.
        LockCommandManager.getInstance().setLockIdKey(lock.lockId)
        // The hex auth key from the server becomes raw bytes. The 16 passed below is the auth
        // length paired with these bytes.
        val authKey: ByteArray? = CryptoUtils.hexStr2Byte(authCodeBean?.authKey)
        LogUtils.debug(
            "lockId:${lock.lockId},keyId:${lock.keyBean?.keyId}, authUserId:${lock.keyBean?.authUserId}, authTime:${authCodeBean?.authTime ?: 0}"
        )
        // The lock answers with a PrivateKeyResponse. On status 0, that branch caches the keys and
        // continues according to commandCode.
        LockCommandManager.getInstance().getPrivateKey(
            lock.lockId,
            lock.keyBean?.keyId,
            lock.keyBean?.authUserId,
            authCodeBean?.authTime ?: 0,
            16,
            authKey
        )
    }

    /**
     * Loads the key and the user record for currentLock from IO, then runs afterCheck only when
     * both are present. A missing user record triggers an add-user command, and a missing key
     * triggers the auth-code exchange.
     */
    private suspend fun executeTask(afterCheck: suspend () -> Unit) {
        // Private keys are cached per currentLock id, so a hit skips the query. The result is stored only
        // for a non-null lockId, so with a null id this lookup misses on every call.
        if (privateKeys[currentLock.lockId] == null) {
            val privateKeyBean = queryPrivateKey(currentLock.lockId)
            currentLock.lockId?.let { privateKeys[it] = privateKeyBean }
        }
        // Looked up by keyId. A null keyId always misses, so the query runs, nothing is stored,
        // and the add-user branch below is taken every time.
        if (lockUsers[currentLock.keyBean?.keyId] == null) {
            val lockUserBean =
                queryLockUser(
                    currentLock.lockId,
                    currentLock.keyBean?.keyId,
                    currentLock.keyBean?.userId
                )
            currentLock.keyBean?.keyId?.let { lockUsers[it] = lockUserBean }
        }
        // 私钥不为空的情况
        if (privateKeys[currentLock.lockId] != null) {
            // There is a private key but no user record for this key, so an add-user command with
            // token 0, auth length 0 and no data is sent and afterCheck is not run.
            if (lockUsers[currentLock.keyBean?.keyId] == null) {
                // After the lock accepts this user (AddUserResponse status 0), onPacket saves the
                // user to LockCache and sends the command selected by commandCode, for example
                // readLockInfo or openDoor, in place of afterCheck.
                addLockUser(currentLock, 0, 0, null)
            } else
                afterCheck()
        } else {
            // With no private key, the flow continues by asking for an auth code. Code 0 saves it,
            // code 205 sets the lock id as key and requests the public key, and any other code ends
            // the operation with result -5.
            val result: ResponseBase<AuthCodeBean> =
                AuthCodeApi.requestAuthCodeByDevice(currentLock.lockId, currentLock.keyBean?.userId)
            // The request returns a ResponseBase whose code decides the path, as the comment above
            // describes. The private-key reply is then handled in the PrivateKeyResponse branch of
            // onPacket.
            if (result.code == 0) {
                sendAuthInfo(currentLock, result.data)
            } else if (result.code == 205) {
                LockCommandManager.getInstance().setLockIdKey(currentLock.lockId)
                LockCommandManager.getInstance().getPublicKey(currentLock.lockId)
            } else {
                // Every path that ends the operation here clears active before reporting a final
                // result.
                active = false
                ToastUtils.showToast("获取私钥鉴权码失败")
                notifyResult(-5, currentLock, true)
            }
        }
    }

    /**
     * Same private-key flow as executeTask, but without the currentLock-user lookup.
     */
    private suspend fun executeAuthTask(afterCheck: suspend () -> Unit) {
        // The same key lookup as executeTask. A null lockId never caches anything, so every call
        // queries again and then falls into the auth-code branch.
        if (privateKeys[currentLock.lockId] == null) {
            val privateKeyBean = queryPrivateKey(currentLock.lockId)
            currentLock.lockId?.let { privateKeys[it] = privateKeyBean }
        }
        // 私钥不为空的情况
        if (privateKeys[currentLock.lockId] != null) {
            // No lockUsers check is made, so afterCheck runs as soon as a private key is cached.
            afterCheck()
        } else {
            val result =
                AuthCodeApi.requestAuthCodeByDevice(currentLock.lockId, currentLock.keyBean?.userId)
            // Code 0 sends the auth info to the lock, and code 205 asks for the public key, whose
            // LogMessage reply continues the exchange. Any other code ends the operation with -5
            // and disconnects.
            if (result.code == 0) {
                sendAuthInfo(currentLock, result.data)
            } else if (result.code == 205) {
                LockCommandManager.getInstance().setLockIdKey(currentLock.lockId)
                LockCommandManager.getInstance().getPublicKey(currentLock.lockId)
            } else {
                active = false
                ToastUtils.showToast("获取私钥鉴权码失败")
                notifyResult(-5, currentLock, true)
            }
        }
    }

    /**
     * ConnectCallback receives this instance and the action. The action runs only from that
     * callback when the connection is new, so nothing is sent before connect succeeds.
     */
    suspend fun connectAndRun(action: (suspend () -> Unit)) {
        // If currentLock.mac is already connected, the action runs at once. Otherwise it runs only
        // after a successful connect callback.
        if (BleManager.getInstance().isConnected(currentLock.mac)) {
            action()
        } else {
            LogUtils.debug("connect to " + currentLock.mac)
            BleManager.getInstance().connect(currentLock.mac, ConnectCallback(this, action))
        }
    }

    // 在 IO 线程加载锁的私钥
    suspend fun queryPrivateKey(lockId: String?): PrivateKeyBean? =
        withContext(Dispatchers.IO) {
            // Runs on Dispatchers.IO and resumes on the caller's dispatcher, which for calls from
            // scope is the main thread.
            loadPrivateKey(lockId)
        }

    // 在 IO 线程加载锁的用户信息
    suspend fun queryLockUser(lockId: String?, keyId: String?, userId: String?): LockUserBean? =
        withContext(Dispatchers.IO) {
            loadLockUser(lockId, keyId, userId)
        }

    // 断开蓝牙连接并移除监听
    fun shutdown() {
        // The privateKeys and lockUsers caches are left untouched, so a later operation can reuse
        // them. After removeListener, replies to commands already sent are no longer handled by
        // this instance.
        BleManager.getInstance().disconnectAllDevice()
        this.callback = null
        this.active = false
        LockCommandManager.getInstance().removeListener(this)
    }

    // 移除缓存的私钥和锁用户
    fun removeCachedUser(lockId: String?, keyId: String?) {
        // A null lockId matches no entry, because the cache stores only non-null ids.
        privateKeys.remove(lockId)
        // A null keyId leaves the user cache untouched.
        keyId?.let { lockUsers.remove(it) }
    }

    /**
     * Polls every 500 ms until Bluetooth is on, the scope is cancelled, or 5000 ms have passed,
     * which is about ten polls. If Bluetooth ended up on, a further 4000 ms pass before the caller
     * connects, so a slow start can take about 9 seconds.
     */
    suspend fun waitForBluetooth() {
        withContext(Dispatchers.Main) {
            val startTime = System.currentTimeMillis()
            // Poll for up to 5 seconds until Bluetooth is on
            while (!BleManager.getInstance().isBlueEnable && scope.isActive) {
                if (System.currentTimeMillis() - startTime >= 5000) {
                    break
                }
                delay(500)
            }

            if (BleManager.getInstance().isBlueEnable) {
                LogUtils.debug("bluetooth already open")
                // Runs whenever Bluetooth is on after polling, including when it came on during
                // the first poll.
                delay(4000)
            }
        }
    }
    
    /**
     * Dispatches on the packet's runtime type. A null packet matches no branch and is only logged.
     * Branches that report status 6 continue the operation, while other statuses end it through
     * notifyResult.
     */
    override fun onPacket(packet: BasePacket?) {
        LogUtils.debug("result code is ${packet?.status}")
        when (packet) {
            is PrivateKeyResponse -> {
                // The keys go to the memory cache at once and are written to LockCache
                // asynchronously on IO, so the follow-up command below does not wait for the disk
                // write.
                if (packet.status.toInt() == 0) {
                    val privateKey = PrivateKeyBean()
                    privateKey.lockId = currentLock.lockId
                    privateKey.commKey = packet.commKey
                    privateKey.signKey = packet.signKey
                    scope.launch(Dispatchers.IO) {
                        LockCache.getInstance().savePrivateKey(privateKey)
                    }
                    currentLock.lockId?.let {
                        privateKeys[it] = privateKey
                    }
                    // Picks the command that was waiting for this key. OPEN_DOOR and
                    // READ_LOCK_INFO go through addLockUser first; the status-0 AddUserResponse
                    // branch then sends the real command.
                    when (commandCode) {
                        ProtocolConstants.CMD_ADD_USER, ProtocolConstants.CMD_BIND_BLUE_KEY -> addLockUser(currentLock, 0, 0, null)
                        ProtocolConstants.CMD_DELETE_USER -> deleteLockUser(currentLock, 0, 0, null)
                        ProtocolConstants.CMD_RESET_LOCK -> {
                            LockCommandManager.getInstance()
                                .setCommKey(privateKeys[currentLock.lockId]?.commKey)
                            LockCommandManager.getInstance().reset(
                                currentLock.lockId, currentLock.keyBean?.userId, 0, 0, null
                            )
                        }
                        ProtocolConstants.CMD_OPEN_DOOR, ProtocolConstants.CMD_READ_LOCK_INFO -> addLockUser(currentLock, 0, 0, null)
                        ProtocolConstants.CMD_FIRMWARE_START -> {
                            LockCommandManager.getInstance()
                                .setCommKey(privateKeys[currentLock.lockId]?.commKey)
                            LockCommandManager.getInstance().startFirmwareUpgrade(
                                currentLock.lockId,
                                currentLock.keyBean?.userId,
                                currentLock.firmwareBean?.fileVersion ?: 0,
                                currentLock.firmwareBean?.data,
                                0,
                                0,
                                null
                            )
                        }
                        // Of the CMD_LOCK_SETTING commands only deletePassword gets here: the others need the key first.
                        ProtocolConstants.CMD_LOCK_SETTING -> scope.launch { handleDeletePassword() }
                    }
                } else {
                    // The lock's status is passed as the result code, and the connection is kept
                    // open because isBusy is false.
                    ToastUtils.showToast("获取私钥失败,错误码" + packet.status.toInt())
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                    LogUtils.error("get private key fail status is " + packet.status.toInt())
                }
            }

            is TimeSyncMessage -> {
                // Maps the lock's records into OpenDoorRecordBean objects. openTime arrives in
                // seconds and is multiplied by 1000 before formatting, so 1700000000 becomes
                // 1700000000000 ms. This branch neither clears active nor calls the callback.
                if (packet.status.toInt() == 0) {
                    currentLock.openDoorRecordList = packet.records?.map {
                        val record = OpenDoorRecordBean()
                        record.lockId = currentLock.lockId
                        record.userId = it.userId
                        record.openMode = it.openMode
                        record.openTime = DateUtils.formatTime(it.openTime * 1000L)
                        record
                    }
                    scope.launch {
                        // A null records list leaves openDoorRecordList null, and the upload is
                        // skipped.
                        val openRecords = currentLock.openDoorRecordList ?: return@launch
                        val requestMap = mapOf(
                            "deviceLogsDtoList" to openRecords,
                        )
                        val apiResp = RemoteRepository.getInstance().uploadOpenRecords(requestMap)
                        if (apiResp.code == 0) {
                            LogUtils.debug("上传开门记录成功")
                        } else {
                            LogUtils.debug("上传开门记录失败," + apiResp.message)
                        }
                    }
                }
            }

            is LogMessage -> {
                // The public-key reply from the 205 path. The root key is first checked by the
                // server; only then is a device auth code requested and sent to the lock to obtain
                // the private key.
                if (packet.status.toInt() == 0) {
                    scope.launch {
                        val requestMap = mapOf(
                            "lockedId" to currentLock.lockId,
                            "rootKey" to packet.rootKey,
                        )
                        val apiResp = RemoteRepository.getInstance().verifyRootKey(requestMap)
                        if (apiResp.code != 0) {
                            ToastUtils.showToast("服务器异常，请检查网络")
                            active = false
                            notifyResult(-3, currentLock, false)
                            return@launch
                        }
                        val keyResp = AuthCodeApi.requestAuthCodeByDevice(currentLock.lockId, currentLock.keyBean?.userId)
                        // Unlike executeTask, a code of 205 here is treated as failure and ends
                        // the operation with -3.
                        if (keyResp.code == 0) {
                            sendAuthInfo(currentLock, keyResp.data)
                        } else {
                            ToastUtils.showToast("获取私钥鉴权码失败")
                            active = false
                            notifyResult(-3, currentLock, false)
                        }
                    }
                } else {
                    ToastUtils.showToast("获取公钥失败,错误码" + packet.status.toInt())
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                    LogUtils.error("get public key fail status is " + packet.status.toInt())
                }
            }

            is AddUserResponse -> {
                // Status 6 means the lock wants authorization for this token. openMode 3 uses
                // requestAuthCode and openMode 4 uses shareAuthCode. Any other mode yields null,
                // which ends with -5 and a toast of a null message.
                if (packet.status.toInt() == 0x6) {
                    val token: Int = packet.token
                    scope.launch {
                        val apiResp = if (currentLock.keyBean?.openMode == 3.toByte()) {
                            AuthCodeApi.requestAuthCode(
                                currentLock.lockId, currentLock.keyBean?.userId, token
                            )
                        } else if (currentLock.keyBean?.openMode == 4.toByte()) {
                            AuthCodeApi.shareAuthCode(
                                currentLock.lockId,
                                currentLock.keyBean?.keyId,
                                currentLock.keyBean?.userId,
                                currentLock.keyBean?.authUserId,
                                token
                            )
                        } else {
                            null
                        }
                        // The second add-user round carries the token, a 16-byte auth length and
                        // the server's key decoded from hex.
                        if (apiResp != null && apiResp.code == 0) {
                            addLockUser(
                                currentLock, token, 16,
                                CryptoUtils.hexStr2Byte(apiResp.data?.authKey)
                            )
                        } else if (apiResp != null && apiResp.code == 205) {
                            LockCommandManager.getInstance()
                                .setLockIdKey(currentLock.lockId)
                            LockCommandManager.getInstance().getPublicKey(currentLock.lockId)
                        } else {
                            ToastUtils.showToast(apiResp?.message)
                            active = false
                            notifyResult(-5, currentLock, false)
                        }
                    }
                } else if (packet.status.toInt() == 0) {
                    // Status 0 means the user now exists on the lock. It is saved to LockCache on
                    // IO; the lockUsers memory cache is not updated here.
                    LogUtils.debug("add lock user success")
                    scope.launch(Dispatchers.IO) {
                        LockCache.getInstance().saveLockUser(currentLock.keyBean?.toLockUser())
                    }
                    LockCommandManager.getInstance()
                        .setCommKey(privateKeys[currentLock.lockId]?.commKey)
                    // Only CMD_ADD_USER and CMD_BIND_BLUE_KEY end the operation here. The other
                    // listed codes send their real command and wait for its own reply, and
                    // unlisted codes send nothing.
                    when (commandCode) {
                        ProtocolConstants.CMD_READ_LOCK_INFO -> LockCommandManager.getInstance().readLockInfo(
                            currentLock.lockId, currentLock.keyBean?.userId
                        )
                        ProtocolConstants.CMD_READ_LOCK_USER -> LockCommandManager.getInstance().readLockUser(
                            currentLock.lockId, currentLock.keyBean?.userId, currentLock.userIndex, 0, 0, null
                        )
                        ProtocolConstants.CMD_OPEN_DOOR -> LockCommandManager.getInstance().openDoor(
                            currentLock.keyBean?.keyId,
                            currentLock.keyBean?.userId,
                            currentLock.keyBean?.openMode ?: 0,
                            0,
                            0,
                            null,
                            false
                        )
                        ProtocolConstants.CMD_ADD_USER, ProtocolConstants.CMD_BIND_BLUE_KEY -> {
                            active = false
                            notifyResult(packet.status.toInt(), currentLock, false)
                        }
                        ProtocolConstants.CMD_RESET_LOCK -> {
                            LockCommandManager.getInstance()
                                .setCommKey(privateKeys[currentLock.lockId]?.commKey)
                            LockCommandManager.getInstance().reset(
                                currentLock.lockId, currentLock.keyBean?.userId, 0, 0, null
                            )
                        }
                    }
                } else {
                    ToastUtils.showToast("添加用户失败,错误码" + packet.status.toInt())
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                    LogUtils.error("add user to lock fail status is " + packet.status.toInt())
                }
            }

            is OpenLockResponse -> {
                // Status 6 carries a token. The auth code is the MD5 of keyId bytes, userId bytes,
                // the 4-byte big-endian token and the decoded signKey, in a buffer of both id
                // lengths plus 20.
                if (packet.status.toInt() == 0x6) {
                    val keyId: ByteArray? = currentLock.keyBean?.keyId?.toByteArray()
                    val userId: ByteArray? = currentLock.keyBean?.userId?.toByteArray()
                    val token: Int = packet.token
                    var byteBuffer: ByteBuffer? = null
                    if (keyId != null && userId != null) {
                        // For example, a 10-byte keyId and an 11-byte userId give a 41-byte
                        // buffer. After 25 bytes of ids and token, 16 bytes remain for the
                        // signKey, and any bytes left unwritten stay zero.
                        byteBuffer =
                            ByteBuffer.allocate(keyId.size + userId.size + 15 + 4 + 1)
                    }
                    if (keyId != null && byteBuffer != null) {
                        byteBuffer.put(keyId)
                    }
                    if (userId != null && byteBuffer != null) {
                        byteBuffer.put(userId)
                    }
                    byteBuffer?.putInt(token)
                    byteBuffer?.put(
                        CryptoUtils.hexStr2Byte(
                            privateKeys[currentLock.lockId]?.signKey
                        )
                    )
                    // array() returns the whole backing array, so the hash always covers the full
                    // allocated length, including any trailing zero bytes.
                    val authCode: ByteArray = CryptoUtils.md5(byteBuffer?.array())
                    LogUtils.debug(
                        "authCode is " + CryptoUtils.byte2HexStr(authCode)
                    )
                    LockCommandManager.getInstance().openDoor(
                        currentLock.keyBean?.keyId,
                        currentLock.keyBean?.userId,
                        currentLock.keyBean?.openMode ?: 0,
                        token,
                        0x10,
                        authCode,
                        false
                    )
                } else if (packet.status.toInt() == 0) {
                    // unlock success
                    currentLock.power = packet.power
                    active = false
                    notifyResult(0, currentLock, false)
                } else {
                    LogUtils.error("open door fail status is ${packet.status}")
                    ToastUtils.showToast("开锁失败,错误码" + packet.status.toInt())
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                }
            }

            is DeleteUserResponse -> {
                // shareAuthCode is used here regardless of openMode. Code 205 starts the
                // public-key exchange, and any other non-zero code ends the operation with -5.
                if (packet.status.toInt() == 0x6) {
                    scope.launch {
                        val apiResp = AuthCodeApi.shareAuthCode(
                            currentLock.lockId,
                            currentLock.keyBean?.keyId,
                            currentLock.keyBean?.userId,
                            currentLock.keyBean?.authUserId,
                            packet.token
                        )
                        if (apiResp.code == 0) {
                            if (isBlueKeyDelete) {
                                currentLock.keyBean?.userId = currentLock.blueKeyBean?.blueKeyId
                            }
                            deleteLockUser(
                                currentLock, packet.token, 16,
                                CryptoUtils.hexStr2Byte(apiResp.data?.authKey)
                            )
                        } else if (apiResp.code == 205) {
                            LockCommandManager.getInstance()
                                .setLockIdKey(currentLock.lockId)
                            LockCommandManager.getInstance().getPublicKey(currentLock.lockId)
                        } else {
                            ToastUtils.showToast(apiResp.message)
                            active = false
                            notifyResult(-5, currentLock, false)
                        }
                    }
                } else if (packet.status.toInt() == 0) {
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                } else {
                    LogUtils.error("delete user fail status is " + packet.status.toInt())
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                }
            }

            is LockUserResponse -> {
                // Status 6 is passed to the callback as it is, with active left set and no
                // authorized retry.
                if (packet.status.toInt() == 0x6) {
                    notifyResult(packet.status.toInt(), currentLock, false)
                } else if (packet.status.toInt() == 0) {
                    // Builds the user record from the reply. startTime and expireTime are seconds,
                    // multiplied by 1000 before formatting, so 1700000000 is formatted from
                    // 1700000000000 ms.
                    val lockUser = LockUserBean()
                    lockUser.userNum = packet.userNum
                    lockUser.userIndex = packet.userIndex
                    lockUser.userId = packet.userId
                    lockUser.role = packet.role
                    lockUser.openMode = packet.openMode
                    lockUser.openCount = packet.openCount
                    lockUser.startDate = DateUtils.formatTime(packet.startTime * 1000L)
                    lockUser.expireDate = DateUtils.formatTime(packet.expireTime * 1000L)
                    lockUser.enableFlag = packet.enableFlag
                    currentLock.lockUser = lockUser
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                } else {
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                }
            }

            is ResponseFrame -> {
                // Status 6 on a ResponseFrame is an authorization challenge. responseType selects
                // which command is resent with the token and an MD5 auth code.
                if (packet.status.toInt() == 0x6) {
                    if (packet.responseType == ProtocolConstants.TYPE_SET_PASSWORD) {
                        val token: Int = packet.token
                        val startTime: Int? =
                            currentLock.passwordBean?.startTime?.let {
                                DateUtils.parseDateTime(it)
                            }?.div(1000)?.toInt()
                        val endTime: Int? =
                            currentLock.passwordBean?.endTime?.let {
                                DateUtils.parseDateTime(it)
                            }?.div(1000)?.toInt()
                        // A missing keyId is replaced by 40 zero bytes so the hash still has a key
                        // field. The buffer below is both id lengths plus 20, for example 40 + 11
                        // = 71 bytes.
                        val keyId: ByteArray =
                            currentLock.keyBean?.keyId?.toByteArray() ?: ByteArray(40)
                        val userId: ByteArray? = currentLock.keyBean?.userId?.toByteArray()
                        LogUtils.debug(
                            "keyId:" + currentLock.keyBean?.keyId + ",userId:" + currentLock.keyBean?.userId +
                                ",token:" + token
                        )
                        var byteBuffer: ByteBuffer? = null
                        if (userId != null) {
                            byteBuffer =
                                ByteBuffer.allocate(keyId.size + userId.size + 14 + 4 + 1 +
                                    1)
                        }
                        byteBuffer?.put(keyId)
                        if (userId != null && byteBuffer != null) {
                            byteBuffer.put(userId)
                        }
                        byteBuffer?.putInt(token)
                        byteBuffer?.put(
                            CryptoUtils.hexStr2Byte(
                                privateKeys[currentLock.lockId]?.signKey
                            )
                        )
                        val authCode: ByteArray = CryptoUtils.md5(byteBuffer?.array())
                        // The count fallback depends on pwd: a null pwd, the delete case, sends 0,
                        // and any other sends 3. This keeps the same rule as handleDeletePassword
                        // and handleAddPassword when useCountLimit is null.
                        LockCommandManager.getInstance().setPassword(
                            currentLock.keyBean?.keyId,
                            currentLock.keyBean?.userId,
                            currentLock.passwordBean?.pwdNo ?: 1,
                            currentLock.passwordBean?.pwd,
                            currentLock.passwordBean?.useCountLimit?.toByte()
                                ?: if (currentLock.passwordBean?.pwd == null) 0 else 0x3,
                            token,
                            startTime ?: 0,
                            endTime ?: 0,
                            0x10,
                            authCode
                        )
                    } else if (packet.responseType == ProtocolConstants.TYPE_ADD_RF_CARD) {
                        // add rf card response
                        val token = packet.rfAddResponse.token
                        // Same hash layout as the password case: ids, token, then signKey, in a
                        // buffer of id lengths plus 20. Here a missing keyId leaves the buffer
                        // null instead of using zero padding.
                        val keyId: ByteArray? = currentLock.keyBean?.keyId?.toByteArray()
                        val userId: ByteArray? = currentLock.keyBean?.userId?.toByteArray()
                        LogUtils.debug(
                            "keyId:" + currentLock.keyBean?.keyId + ",userId:" + currentLock.keyBean?.userId +
                                ",token:" + token
                        )
                        var byteBuffer: ByteBuffer? = null
                        if (keyId != null && userId != null) {
                            byteBuffer =
                                ByteBuffer.allocate(keyId.size + userId.size + 14 + 4 + 1 +
                                    1)
                        }
                        if (keyId != null && byteBuffer != null) {
                            byteBuffer.put(keyId)
                        }
                        if (userId != null && byteBuffer != null) {
                            byteBuffer.put(userId)
                        }
                        byteBuffer?.putInt(token)
                        byteBuffer?.put(
                            CryptoUtils.hexStr2Byte(
                                privateKeys[currentLock.lockId]?.signKey
                            )
                        )
                        // The card's start and end times are converted to seconds here from
                        // rfCardBean, and the card index falls back to 1.
                        val authCode: ByteArray = CryptoUtils.md5(byteBuffer?.array())
                        val startTime: Int? =
                            DateUtils.parseDateTime(currentLock.rfCardBean?.startTime)
                                ?.div(1000)?.toInt()
                        val endTime: Int? =
                            DateUtils.parseDateTime(currentLock.rfCardBean?.endTime)
                                ?.div(1000)?.toInt()
                        LockCommandManager.getInstance().addRfCard(
                            currentLock.keyBean?.keyId, currentLock.keyBean?.userId,
                            currentLock.rfCardBean?.cardIndex ?: 1,
                            startTime ?: 0,
                            endTime ?: 0,
                            token,
                            16,
                            authCode
                        )
                    } else if (packet.responseType == ProtocolConstants.TYPE_MANAGE_RF_CARD) {
                        // manage rf card response
                        val token = packet.rfManageResponse.token
                        // The same token and hash steps as the add-card case. The resent command
                        // also carries rfCardBean.action, falling back to 0.
                        val keyId: ByteArray? = currentLock.keyBean?.keyId?.toByteArray()
                        val userId: ByteArray? = currentLock.keyBean?.userId?.toByteArray()
                        LogUtils.debug(
                            "rf manage keyId:" + currentLock.keyBean?.keyId + ",userId:" + currentLock.keyBean?.userId +
                                ",token:" + token
                        )
                        var byteBuffer: ByteBuffer? = null
                        if (keyId != null && userId != null) {
                            byteBuffer =
                                ByteBuffer.allocate(keyId.size + userId.size + 14 + 4 + 1 +
                                    1)
                        }
                        if (keyId != null && byteBuffer != null) {
                            byteBuffer.put(keyId)
                        }
                        if (userId != null && byteBuffer != null) {
                            byteBuffer.put(userId)
                        }
                        byteBuffer?.putInt(token)
                        byteBuffer?.put(
                            CryptoUtils.hexStr2Byte(
                                privateKeys[currentLock.lockId]?.signKey
                            )
                        )
                        val authCode: ByteArray = CryptoUtils.md5(byteBuffer?.array())
                        val startTime: Int? =
                            DateUtils.parseDateTime(currentLock.rfCardBean?.startTime)
                                ?.div(1000)?.toInt()
                        val endTime: Int? =
                            DateUtils.parseDateTime(currentLock.rfCardBean?.endTime)
                                ?.div(1000)?.toInt()
                        LockCommandManager.getInstance().manageRfCard(
                            currentLock.keyBean?.keyId, currentLock.keyBean?.userId,
                            currentLock.rfCardBean?.cardIndex ?: 1,
                            currentLock.rfCardBean?.action ?: 0, startTime
                                ?: 0, endTime ?: 0, token, 16, authCode
                        )
                    }
                } else {
                    // Any status-0 frame clears active before the responseType checks, so even a
                    // responseType that matches no case below frees the guard.
                    if (packet.status.toInt() == 0) {
                        active = false
                        if (packet.responseType == ProtocolConstants.TYPE_QUERY_PASSWORDS) {
                            // Each entry's type becomes pwdNo and its length, narrowed to Short,
                            // becomes useCountRemain. A null entryList sets passwordBeanList to
                            // null.
                            val list = packet.entryList?.entries?.map { entry ->
                                val password = PasswordBean()
                                password.pwdNo = entry.type
                                password.useCountRemain = entry.length.toShort()
                                password
                            }
                            currentLock.passwordBeanList = list
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType == ProtocolConstants.TYPE_SET_PASSWORD) {
                            // set password response
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType == ProtocolConstants.TYPE_ADD_RF_CARD) {
                            // completeFlag and cardNo are only logged. The callback receives
                            // status 0 and currentLock without the card number.
                            val completeFlag = packet.rfAddResponse.completeFlag
                            val cardNo = packet.rfAddResponse.cardNo
                            LogUtils.debug(
                                "completeFlag:" + completeFlag + ",cardNo:" + String(cardNo)
                            )
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType == ProtocolConstants.TYPE_QUERY_RF_CARDS) {
                            // Each entry's id becomes cardIndex, and its data and flag fields are
                            // read as seconds for the start and end times, multiplied by 1000
                            // before formatting.
                            val list = packet.dataRecord?.entries?.map { card ->
                                RFCardBean().apply {
                                    cardIndex = card.id
                                    startTime = DateUtils.formatTime(card.data * 1000L)
                                    endTime = DateUtils.formatTime(card.flag * 1000L)
                                }
                            }
                            currentLock.rfCardList = list
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType == ProtocolConstants.TYPE_MANAGE_RF_CARD) {
                            // manage rf card response
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType == ProtocolConstants.TYPE_SET_MUTE) {
                            notifyResult(packet.status.toInt(), currentLock, false)
                        }
                    } else {
                        active = false
                        notifyResult(packet.status.toInt(), currentLock, false)
                    }
                }
            }

            is LockInfoResponse -> {
                if (packet.status.toInt() == 0) {
                    LogUtils.debug("read lock info success")
                    // The four bytes of fileSize form the version string: the top byte in
                    // lower-case hex and the other three in decimal. For example, 0x1A020304
                    // becomes "1a.2.3.4".
                    val big: Int = packet.fileSize shr 24 and 0xff
                    val second: Int = packet.fileSize shr 16 and 0xff
                    val third: Int = packet.fileSize shr 8 and 0xff
                    val small: Int = packet.fileSize and 0xff
                    currentLock.softVersion =
                        Integer.toHexString(big) + "." + second + "." + third + "." + small
                    currentLock.power = packet.power
                    currentLock.nbStat = packet.nbStat
                    currentLock.nbSignal = packet.nbSignal
                    currentLock.nbIMEI = ByteArrayUtils.decodeNullTerminated(packet.imei)
                    currentLock.nbIMSI = ByteArrayUtils.decodeNullTerminated(packet.imsi)
                    currentLock.appUserCount = packet.appUserCount
                    currentLock.blackListCount = packet.blackListCount
                    currentLock.bleKeyCount = packet.bleKeyCount
                    currentLock.remainCount = packet.remainCount
                    currentLock.notUploadCount = packet.notUploadCount
                    currentLock.pwdCount = packet.pwdCount
                    currentLock.fingerprintCount = packet.fingerprintCount
                    currentLock.lockTime = packet.lockTime
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                } else {
                    ToastUtils.showToast("read lock info fail")
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                }
            }

            is TextResponse -> {
                if (packet.status.toInt() == 0) {
                    // read ble key success
                    currentLock.blueKeyBean?.blueKeyId = packet.blueKeyId
                    // The bind is first registered with the server. On code 0, the server's key
                    // record replaces keyBean, with keyType forced to 0, before the lock is asked
                    // to bind with the cached comm and sign keys.
                    scope.launch {
                        val requestMap = mapOf(
                            "deviceId" to currentLock.lockId,
                            "openMode" to 4,
                            "bindKeyId" to currentLock.blueKeyBean?.blueKeyId,
                            "authUserPhone" to currentLock.keyBean?.authUserId,
                            "owerUserPhone" to currentLock.keyBean?.userId,
                            "addType" to currentLock.userType,
                            "startTime" to currentLock.keyBean?.startDate,
                            "endTime" to currentLock.keyBean?.expireDate,
                            "bindKeyMac" to currentLock.blueKeyBean?.mac,
                        )
                        val bindKeyResp = RemoteRepository.getInstance().bindBlueKey(requestMap)
                        if (bindKeyResp.code == 0) {
                            currentLock.keyBean = bindKeyResp.data
                            currentLock.keyBean?.keyType = 0
                            LogUtils.debug(
                                "authUserId:" + bindKeyResp.data?.authUserId + ",blueKeyId:" + currentLock.blueKeyBean?.blueKeyId + ",keyId:" +
                                        bindKeyResp.data?.keyId
                            )
                            LockCommandManager.getInstance().bindBlueKey(
                                bindKeyResp.data?.authUserId, currentLock.blueKeyBean?.blueKeyId,
                                bindKeyResp.data?.keyId, bindKeyResp.data?.password, 0,
                                0, null, privateKeys[currentLock.lockId]?.commKey,
                                privateKeys[currentLock.lockId]?.signKey
                            )
                        } else {
                            ToastUtils.showToast(bindKeyResp.message)
                            active = false
                            // -3 is reported with isBusy true, so the lock connection is closed
                            // before the callback.
                            notifyResult(-3, currentLock, true)
                        }
                    }
                } else {
                    ToastUtils.showToast("读取蓝牙扣失败，错误码" + packet.status.toInt())
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, true)
                }
            }

            is UnlockMessage -> {
                // Status 6 carries a reset token. The server's auth key for that token is sent
                // with reset. On a server failure, the server's code, not a lock status, becomes
                // the result.
                if (packet.status.toInt() == 0x6) {
                    val token = packet.token
                    scope.launch {
                        val apiResp = AuthCodeApi.fetchAuthCode(currentLock.lockId, token)
                        if (apiResp.code == 0) {
                            LockCommandManager.getInstance().reset(
                                currentLock.lockId,
                                currentLock.keyBean?.userId,
                                token,
                                16,
                                CryptoUtils.hexStr2Byte(apiResp.data?.authKey)
                            )
                        } else {
                            active = false
                            notifyResult(apiResp.code, currentLock, false)
                        }
                    }
                } else if (packet.status.toInt() == 0x0) {
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                } else {
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                }
            }

            is FirmwareMessage -> {
                // Only asks the lock to read open records, using currentLock's nbIp and nbPort. No
                // result is reported and active is left unchanged.
                LockCommandManager.getInstance().readOpenRecords(
                    currentLock.nbIp,
                    currentLock.nbPort, 0
                )
            }

            is IndexFrame -> {
                // Status 6 restarts the upgrade with a token and the fetched auth key. Status 0
                // stores the token and sends the first chunk of at most 1024 bytes from
                // dataOffset.
                if (packet.status.toInt() == 0x06) {
                    val token = packet.token
                    scope.launch {
                        val apiResp =
                            AuthCodeApi.fetchAuthCode(currentLock.lockId, token)
                        if (apiResp.code == 0) {
                            LockCommandManager.getInstance().startFirmwareUpgrade(
                                currentLock.lockId,
                                currentLock.keyBean?.userId,
                                currentLock.firmwareBean?.fileVersion ?: 0,
                                currentLock.firmwareBean?.data,
                                token,
                                0x10,
                                CryptoUtils.hexStr2Byte(apiResp.data?.authKey)
                            )
                        } else {
                            active = false
                            notifyResult(apiResp.code, currentLock, true)
                        }
                    }
                } else if (packet.status.toInt() == 0x0) {
                    val firmwareBean = currentLock.firmwareBean
                    if (firmwareBean != null) {
                        firmwareBean.token = packet.token
                        // The chunk end is capped at fileSize. With fileSize 2500 and offset 0,
                        // the slice is bytes 0 until 1024.
                        var offsetLen: Int = firmwareBean.dataOffset + 1024
                        if (offsetLen > firmwareBean.fileSize) {
                            offsetLen = firmwareBean.fileSize
                        }
                        val data: ByteArray? =
                            firmwareBean.data?.sliceArray(firmwareBean.dataOffset until offsetLen)
                        LockCommandManager.getInstance().sendFirmwareData(
                            firmwareBean.token,
                            firmwareBean.fileSize, firmwareBean.dataOffset, data?.size ?: 0, data
                        )
                        // Saved so the next FirmwareDataResponse can advance dataOffset by the
                        // size actually sent.
                        firmwareBean.dataLen = data?.size ?: 0
                    }
                } else {
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                }
            }

            is FirmwareDataResponse -> if (packet.status.toInt() == 0x0) {
                val firmwareBean = currentLock.firmwareBean
                if (firmwareBean != null) {
                    LogUtils.debug("dataOffset " + firmwareBean.dataOffset + ", fileSize " + firmwareBean.fileSize)
                    // Continuing the 2500-byte example, acknowledgements move the offset to 1024,
                    // then 2048, where the last slice is 452 bytes, then 2500, which ends the
                    // upload.
                    firmwareBean.dataOffset = firmwareBean.dataOffset + firmwareBean.dataLen
                    if (firmwareBean.dataOffset >= firmwareBean.fileSize) {
                        active = false
                        notifyResult(packet.status.toInt(), currentLock, false)
                    } else {
                        // Every acknowledged chunk reports status 0 while active stays set. The
                        // caller can tell progress from completion only through dataOffset and
                        // fileSize on the lock it receives.
                        notifyResult(packet.status.toInt(), currentLock, false)
                        var offsetLen: Int = firmwareBean.dataOffset + 1024
                        if (offsetLen > firmwareBean.fileSize) {
                            offsetLen = firmwareBean.fileSize
                        }
                        val data: ByteArray? =
                            firmwareBean.data?.sliceArray(firmwareBean.dataOffset until offsetLen)
                        LockCommandManager.getInstance().sendFirmwareData(
                            firmwareBean.token,
                            firmwareBean.fileSize, firmwareBean.dataOffset, data?.size ?: 0, data
                        )
                        firmwareBean.dataLen = data?.size ?: 0
                    }
                }
            } else {
                active = false
                notifyResult(packet.status.toInt(), currentLock, false)
            }

            is SimpleNakFrame -> {
                // Disconnects through isBusy and reports the packet's status, with active left
                // unchanged.
                ToastUtils.showToast(packet.cmdId.toString() + " time out")
                notifyResult(packet.status.toInt(), currentLock, true)
            }

            is SimplePingFrame -> {
                // Only shows a toast. No callback runs and active is left unchanged.
                ToastUtils.showToast(packet.cmdId.toString() + " write fail")
            }

            is ErrorPacket -> {
                LogUtils.error(packet.text)
                ToastUtils.showToast(packet.text)
                // The error status is reported with isBusy true, so the connection is closed
                // before the callback. active is left unchanged.
                notifyResult(packet.status.toInt(), currentLock, true)
            }

            is NamedFrame -> {
                // Drops the cached key and user for this lock, deletes the lock from LockCache,
                // then reports and disconnects.
                removeCachedUser(currentLock.lockId, currentLock.keyBean?.keyId)
                LockCache.getInstance().deleteLock(currentLock.lockId)
                notifyResult(packet.status.toInt(), currentLock, true)
            }

            is CounterResponse -> {
                // Status 6 carries a bind token. The auth code is the MD5 of authUserId, keyId,
                // the 4-byte token, a fixed ASCII string constant, the bytes 0x0a and 0x0d, and
                // eight bytes i*i+17.
                if (packet.status.toInt() == 0x6) {
                    val token = packet.token
                    val authUserId: ByteArray? = currentLock.keyBean?.authUserId?.toByteArray()
                    val keyId: ByteArray? = currentLock.keyBean?.keyId?.toByteArray()
                    LogUtils.debug("token is $token")
                    var byteBuffer: ByteBuffer? = null
                    if (authUserId != null && keyId != null) {
                        // The size is both id lengths plus 34. For example, 11 + 10 + 34 = 55
                        // bytes, which the steps below fill exactly.
                        byteBuffer =
                            ByteBuffer.allocate(authUserId.size + keyId.size + 20 + 4 + 2 +
                                8)
                    }
                    if (authUserId != null && byteBuffer != null) {
                        byteBuffer.put(authUserId)
                    }
                    if (keyId != null && byteBuffer != null) {
                        byteBuffer.put(keyId)
                    }
                    byteBuffer?.putInt(token)
                    byteBuffer?.put("PLACEHOLDER_SALT_20B".toByteArray())
                    byteBuffer?.put(0x0a.toByte())
                    byteBuffer?.put(0x0d.toByte())
                    // For i from 0 to 7 this writes 17, 18, 21, 26, 33, 42, 53 and 66.
                    for (i in 0..7) {
                        byteBuffer?.put((i * i + 17).toByte())
                    }
                    val authCode: ByteArray = CryptoUtils.md5(byteBuffer?.array())
                    LogUtils.debug("authCode:" + CryptoUtils.byte2HexStr(authCode))
                    LogUtils.debug(
                        "authUserId:" + currentLock.keyBean?.authUserId + ",blueKeyId:" + currentLock.blueKeyBean?.blueKeyId + ",keyId:" +
                                currentLock.keyBean?.keyId
                    )
                    LockCommandManager.getInstance().bindBlueKey(
                        currentLock.keyBean?.authUserId, currentLock.blueKeyBean?.blueKeyId,
                        currentLock.keyBean?.keyId, currentLock.keyBean?.password, token, 0x10,
                        authCode, privateKeys[currentLock.lockId]?.commKey,
                        privateKeys[currentLock.lockId]?.signKey
                    )
                } else if (packet.status.toInt() == 0x0) {
                    // After a successful bind, the key's openMode becomes 4, the mode that the
                    // add-user and delete branches handle through shareAuthCode.
                    currentLock.keyBean?.openMode = 4
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, true)
                } else {
                    ToastUtils.showToast("绑定蓝牙扣失败，错误码" + packet.status.toInt())
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, true)
                }
            }
        }
    }

    companion object {
        /**
         * The value startInternal restores to connectRetriesLeft each time it accepts an
         * operation.
         */
        const val MAX_RETRY = 1

        @Volatile
        private var INSTANCE: LockUtils? = null

        /**
         * Double-checked locking on the volatile INSTANCE creates at most one shared instance
         * through this method. The constructor is still public, so separate instances can exist.
         */
        fun getInstance(): LockUtils {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: LockUtils().also { INSTANCE = it }
            }
        }

        /**
         * MAC地址格式转换
         */
        fun formatMac(origin: String?): String? {
            // Drops the first four characters, then reads the rest in pairs from the end, so the
            // byte order is reversed. For example, "ABCD112233445566" becomes "66:55:44:33:22:11".
            // The result is upper-cased with Locale.CHINA.
            if (origin == null) return null
            var mac = origin.substring(4)
            val sb = StringBuffer()
            var i = mac.length - 1
            val charArray = mac.toCharArray()
            while (i >= 0) {
                sb.append(charArray[i - 1])
                sb.append(charArray[i])
                // No colon is added after the last pair, when i is 1.
                if (i > 1) sb.append(":")
                i -= 2
            }
            return sb.toString().uppercase(Locale.CHINA)
        }
    }
}
