package app.lock

import app.apartment.ble.callback.PacketListener
import app.apartment.ble.session.LockCommandManager
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockUserBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean
import kotlinx.coroutines.MainScope

/**
 * Each handler is a lambda that reads currentLock when it runs, not when it is created. Assign
 * currentLock before invoking any handler.
 */
class LockUtils : PacketListener {
    /**
     * Every handler reads this. Running one before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentLock: LockBean
    private var startAuth: Boolean = false
    private var listener: ((Int, LockBean) -> Unit)? = null
    private var commandCode: Short = 0
    private var isClearBindInfo: Boolean = false
    /**
     * Keyed by lockId. The commKey for a lock is looked up here before every command.
     */
    private var privateKeyMap = mutableMapOf<String, PrivateKeyBean>()
    private var userEntityList = mutableMapOf<String, LockUserBean>()
    /**
     * MainScope runs coroutines on the main dispatcher with a SupervisorJob, so one failing child
     * does not cancel the others.
     */
    private val scope = MainScope()
    private var pwdIndex = 1
    private val mCallbackHolder = MessageHandler()

    /**
     * 重置锁
     */
    private val handleReset: suspend () -> Unit = {
        executeTask {
            // The key is looked up on every call, so switching currentLock also switches the key.
            // An unmapped lockId passes null.
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            LockCommandManager.getInstance().reset(currentLock.lockId, currentLock.keyBean?.userId, 0, 0, null)
        }
    }

    /**
     * 读取锁信息
     */
    private val handleReadLockInfo: suspend () -> Unit = {
        executeTask {
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            // The user comes from AccountUtils, not from keyBean. This differs from the other
            // commands.
            LockCommandManager.getInstance().readLockInfo(currentLock.lockId, AccountUtils.getInstance().currentUserId())
        }
    }

    /**
     * 蓝牙开门
     */
    private val handleOpenDoor: suspend () -> Unit = {
        executeTask {
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            // With no keyBean, keyId and userId go out as null and openMode falls back to 0.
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
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            addUser(currentLock, 0, 0, null)
        }
    }

    /**
     * 删除用户
     */
    private val handleDeleteUser: suspend () -> Unit = {
        executeAuthTask {
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            // The lockId here comes from keyBean, not currentLock.lockId. A null keyBean sends
            // null for every identifier.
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
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            // The slot to read is taken from currentLock.userIndex.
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
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            // 时间换算为秒
            val startTime = currentLock.passwordBean?.startTime?.let { DateUtils.parseTime(it) }?.div(1000)?.toInt()
            val endTime = currentLock.passwordBean?.endTime?.let { DateUtils.parseTime(it) }?.div(1000)?.toInt()
            // useCountLimit is narrowed to a Byte, so 300 arrives as 44. When no limit is set,
            // adding sends 3.
            LockCommandManager.getInstance().sendPassword(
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
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            val startTime = currentLock.passwordBean?.startTime?.let { DateUtils.parseTime(it) }?.div(1000)?.toInt()
            val endTime = currentLock.passwordBean?.endTime?.let { DateUtils.parseTime(it) }?.div(1000)?.toInt()
            // A useCountLimit that is present is still sent unchanged, so deleting differs from
            // adding only when the limit is absent.
            LockCommandManager.getInstance().sendPassword(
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
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            LockCommandManager.getInstance().queryPassword(currentLock.keyBean?.keyId, currentLock.keyBean?.userId)
        }
    }

    /**
     * 固件更新
     */
    private val handleFirmwareUpload: suspend () -> Unit = {
        executeAuthTask {
            LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
            // With no firmwareBean, version 0 and null data are passed.
            LockCommandManager.getInstance().uploadFirmware(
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
        LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
        LockCommandManager.getInstance().setMute(currentLock.lockId, currentLock.keyBean?.userId, currentLock.muteFlag)
    }

    /**
     * 添加RF卡
     */
    private val handleAddRF: suspend () -> Unit = {
        LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
        val startTime = DateUtils.parseTime(currentLock.rfCardBean?.startTime)?.div(1000)?.toInt()
        val endTime = DateUtils.parseTime(currentLock.rfCardBean?.endTime)?.div(1000)?.toInt()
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
        LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
        LockCommandManager.getInstance().queryRfCard(currentLock.keyBean?.keyId, currentLock.keyBean?.userId)
    }

    /**
     * 管理RF卡
     */
    private val handleManageRF: suspend () -> Unit = {
        LockCommandManager.getInstance().setCommKey(privateKeyMap[currentLock.lockId]?.commKey)
        val startTime = DateUtils.parseTime(currentLock.rfCardBean?.startTime)?.div(1000)?.toInt()
        val endTime = DateUtils.parseTime(currentLock.rfCardBean?.endTime)?.div(1000)?.toInt()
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

    companion object {
        const val MAX_RETRY = 1

        /**
         * Volatile makes a write to INSTANCE on one thread visible to reads on others.
         */
        @Volatile
        private var INSTANCE: LockUtils? = null
    }
}
