package app.lock

import app.apartment.ble.callback.PacketListener
import app.apartment.ble.message.AddUserResponse
import app.apartment.ble.message.BasePacket
import app.apartment.ble.message.CounterResponse
import app.apartment.ble.message.DeleteUserResponse
import app.apartment.ble.message.DeviceInfoResponse
import app.apartment.ble.message.ErrorFrame
import app.apartment.ble.message.FirmwareDataResponse
import app.apartment.ble.message.FirmwareMessage
import app.apartment.ble.message.IndexFrame
import app.apartment.ble.message.LockUserResponse
import app.apartment.ble.message.LogMessage
import app.apartment.ble.message.NamedFrame
import app.apartment.ble.message.OpenLockResponse
import app.apartment.ble.message.PrivateKeyResponse
import app.apartment.ble.message.ResponseFrame
import app.apartment.ble.message.SimpleNakFrame
import app.apartment.ble.message.SimplePingFrame
import app.apartment.ble.message.TextResponse
import app.apartment.ble.message.TimeSyncMessage
import app.apartment.ble.message.UnlockMessage
import app.apartment.ble.session.LockCommandManager
import app.app.LockCache
import app.network.RemoteRepository
import app.util.LogUtils
import com.obtetec.libprotocol.utils.CryptoUtils
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockUserBean
import com.obtetec.smartlock.model.bean.OpenDoorRecordBean
import com.obtetec.smartlock.model.bean.PasswordBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean
import com.obtetec.smartlock.model.bean.RFCardBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.nio.ByteBuffer

class LockUtils : PacketListener {

    companion object {
        const val MAX_RETRY = 1
    }

    /** 当前正在操作的锁信息。 */
    private lateinit var currentLock: LockBean

    /** 按 lockId 缓存的锁私钥。 */
    private val privateKeys = mutableMapOf<String, PrivateKeyBean>()

    private val lockUsers = mutableMapOf<String, LockUserBean>()

    private val scope = MainScope()

    private val callbackHolder = MessageHandler()

    /** 命令执行结果回调。 */
    private var callback: ((Int, LockBean) -> Unit)? = null
    private var commandCode: Short = 0
    private var sequence: Int = 1

    /** 为 true 时，删除用户前以蓝牙扣 id 作为钥匙的用户 id。 */
    private var blueKeyMode: Boolean = false

    private var active: Boolean = false

    override fun onPacket(packet: BasePacket?) {
        LogUtils.debug("result code is ${packet?.status}")
        when (packet) {
            is PrivateKeyResponse -> {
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
                    when (commandCode.toInt()) {
                        12289 -> addLockUser(currentLock, 0, 0, null)
                        12290 -> deleteLockUser(currentLock, 0, 0, null)
                        12292 -> {
                            LockCommandManager.getInstance()
                                .setCommKey(privateKeys[currentLock.lockId]?.commKey)
                            LockCommandManager.getInstance().sendLockCommand(
                                currentLock.lockId, currentLock.keyBean?.userId, 0, 0, null
                            )
                        }
                        12293, 12298 -> addLockUser(currentLock, 0, 0, null)
                        12299 -> {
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
                    }
                } else {
                    ToastUtils.showToast("获取私钥失败,错误码" + packet.status.toInt())
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                    LogUtils.error("get private key fail status is " + packet.status.toInt())
                }
            }

            is TimeSyncMessage -> {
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
                        if (apiResp != null && apiResp.code == 0) {
                            addLockUser(
                                currentLock, token, 16,
                                CryptoUtils.hexStr2Byte(apiResp.data?.authKey)
                            )
                        } else if (apiResp != null && apiResp.code == 205) {
                            LockCommandManager.getInstance()
                                .sendDisconnect(currentLock.lockId)
                            LockCommandManager.getInstance().getPublicKey(currentLock.lockId)
                        } else {
                            ToastUtils.showToast(apiResp?.message)
                            active = false
                            notifyResult(-5, currentLock, false)
                        }
                    }
                } else if (packet.status.toInt() == 0) {
                    LogUtils.debug("add lock user success")
                    scope.launch(Dispatchers.IO) {
                        LockCache.getInstance().saveLockUser(currentLock.keyBean?.toLockUser())
                    }
                    LockCommandManager.getInstance()
                        .setCommKey(privateKeys[currentLock.lockId]?.commKey)
                    when (commandCode.toInt()) {
                        12298 -> LockCommandManager.getInstance().readLockUser(
                            currentLock.lockId, currentLock.keyBean?.userId
                        )
                        12293 -> LockCommandManager.getInstance().openDoor(
                            currentLock.keyBean?.keyId,
                            currentLock.keyBean?.userId,
                            currentLock.keyBean?.openMode ?: 0,
                            0,
                            0,
                            null,
                            false
                        )
                        12305 -> {
                            active = false
                            notifyResult(packet.status.toInt(), currentLock, false)
                        }
                        12292 -> {
                            LockCommandManager.getInstance()
                                .setCommKey(privateKeys[currentLock.lockId]?.commKey)
                            LockCommandManager.getInstance().sendLockCommand(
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
                if (packet.status.toInt() == 0x6) {
                    val keyId: ByteArray? = currentLock.keyBean?.keyId?.toByteArray()
                    val userId: ByteArray? = currentLock.keyBean?.userId?.toByteArray()
                    val token: Int = packet.token
                    var byteBuffer: ByteBuffer? = null
                    if (keyId != null && userId != null) {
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
                            if (blueKeyMode) {
                                currentLock.keyBean?.userId = currentLock.blueKeyBean?.blueKeyId
                            }
                            deleteLockUser(
                                currentLock, packet.token, 16,
                                CryptoUtils.hexStr2Byte(apiResp.data?.authKey)
                            )
                        } else if (apiResp.code == 205) {
                            LockCommandManager.getInstance()
                                .sendDisconnect(currentLock.lockId)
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
                if (packet.status.toInt() == 0x6) {
                    notifyResult(packet.status.toInt(), currentLock, false)
                } else if (packet.status.toInt() == 0) {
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
                if (packet.status.toInt() == 0x6) {
                    if (packet.responseType.toInt() == 0x3) {
                        val token: Int = packet.resultValue
                        val startTime: Int? =
                            currentLock.passwordBean?.startTime?.let {
                                DateUtils.parseDateTime(it)
                            }?.div(1000)?.toInt()
                        val endTime: Int? =
                            currentLock.passwordBean?.endTime?.let {
                                DateUtils.parseDateTime(it)
                            }?.div(1000)?.toInt()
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
                        LockCommandManager.getInstance().setPassword(
                            currentLock.keyBean?.keyId,
                            currentLock.keyBean?.userId,
                            currentLock.passwordBean?.pwdNo ?: 1,
                            currentLock.passwordBean?.pwd,
                            currentLock.passwordBean?.useCountLimit?.toByte() ?: 0x3,
                            token,
                            startTime ?: 0,
                            endTime ?: 0,
                            0x10,
                            authCode
                        )
                    } else if (packet.responseType.toInt() == 0xf) {
                        // add rf card response
                        val token = packet.rfAddResponse.token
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
                    } else if (packet.responseType.toInt() == 0x11) {
                        // manage rf card response
                        val token = packet.rfManageResponse.token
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
                    if (packet.status.toInt() == 0) {
                        active = false
                        if (packet.responseType.toInt() == 0x5) {
                            val passwordEntryList = packet.entryList
                            val list = passwordEntryList?.entries?.map { passwordBean ->
                                val password = PasswordBean()
                                password.pwdNo = passwordBean.type
                                password.useCountRemain = passwordBean.length.toShort()
                                password
                            }
                            currentLock.passwordBeanList = list
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType.toInt() == 0x3) {
                            // set password response
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType.toInt() == 0xf) {
                            val completeFlag = packet.rfAddResponse.completeFlag
                            val cardNo = packet.rfAddResponse.cardNo
                            LogUtils.debug(
                                "completeFlag:" + completeFlag + ",cardNo:" + String(cardNo)
                            )
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType.toInt() == 0x10) {
                            val dataRecord = packet.dataRecord
                            val list = dataRecord?.entries?.map { card ->
                                RFCardBean().apply {
                                    cardIndex = card.id
                                    startTime = DateUtils.formatTime(card.data * 1000L)
                                    endTime = DateUtils.formatTime(card.flag * 1000L)
                                }
                            }
                            currentLock.rfCardList = list
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType.toInt() == 0x11) {
                            // manage rf card response
                            notifyResult(packet.status.toInt(), currentLock, false)
                        } else if (packet.responseType.toInt() == 0xc) {
                            notifyResult(packet.status.toInt(), currentLock, false)
                        }
                    } else {
                        active = false
                        notifyResult(packet.status.toInt(), currentLock, false)
                    }
                }
            }

            is DeviceInfoResponse -> {
                if (packet.status.toInt() == 0) {
                    LogUtils.debug("read lock info success")
                    val big: Int = packet.fileSize shr 24 and 0xff
                    val second: Int = packet.fileSize shr 16 and 0xff
                    val third: Int = packet.fileSize shr 8 and 0xff
                    val small: Int = packet.fileSize and 0xff
                    currentLock.softVersion =
                        Integer.toHexString(big) + "." + second + "." + third + "." + small
                    currentLock.power = packet.power
                    currentLock.nbStat = packet.nbStat
                    currentLock.nbSignal = packet.nbSignal
                    currentLock.nbIMEI = ByteArrayUtils.bytesToString(packet.imei)
                    currentLock.nbIMSI = ByteArrayUtils.bytesToString(packet.imsi)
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
                    currentLock.blueKeyBean?.blueKeyId = packet.text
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
                                0.toByte(), null, privateKeys[currentLock.lockId]?.commKey,
                                privateKeys[currentLock.lockId]?.signKey
                            )
                        } else {
                            ToastUtils.showToast(bindKeyResp.message)
                            active = false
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
                if (packet.status.toInt() == 0x6) {
                    val token = packet.token
                    scope.launch {
                        val apiResp = AuthCodeApi.fetchAuthCode(currentLock.lockId, token)
                        if (apiResp.code == 0) {
                            LockCommandManager.getInstance().sendLockCommand(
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
                LockCommandManager.getInstance().sendAuthCode(
                    currentLock.nbIp,
                    currentLock.nbPort, 0
                )
            }

            is IndexFrame -> {
                if (packet.status.toInt() == 0x06) {
                    val index = packet.index
                    scope.launch {
                        val apiResp =
                            AuthCodeApi.fetchAuthCode(currentLock.lockId, index)
                        if (apiResp.code == 0) {
                            LockCommandManager.getInstance().startFirmwareUpgrade(
                                currentLock.lockId,
                                currentLock.keyBean?.userId,
                                currentLock.firmwareBean?.fileVersion ?: 0,
                                currentLock.firmwareBean?.data,
                                index,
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
                        firmwareBean.token = packet.index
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
                } else {
                    active = false
                    notifyResult(packet.status.toInt(), currentLock, false)
                }
            }

            is FirmwareDataResponse -> if (packet.status.toInt() == 0x0) {
                val firmwareBean = currentLock.firmwareBean
                if (firmwareBean != null) {
                    LogUtils.debug("dataOffset " + firmwareBean.dataOffset + ", fileSize " + firmwareBean.fileSize)
                    firmwareBean.dataOffset = firmwareBean.dataOffset + firmwareBean.dataLen
                    if (firmwareBean.dataOffset >= firmwareBean.fileSize) {
                        active = false
                        notifyResult(packet.status.toInt(), currentLock, false)
                    } else {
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
                ToastUtils.showToast(packet.cmdId.toString() + " time out")
                notifyResult(packet.status.toInt(), currentLock, true)
            }

            is SimplePingFrame -> {
                ToastUtils.showToast(packet.cmdId.toString() + " write fail")
            }

            is ErrorFrame -> {
                LogUtils.error(packet.text)
                ToastUtils.showToast(packet.text)
                notifyResult(packet.status.toInt(), currentLock, true)
            }

            is NamedFrame -> {
                removeCachedUser(currentLock.lockId, currentLock.keyBean?.keyId)
                LockCache.getInstance().deleteLock(currentLock.lockId)
                notifyResult(packet.status.toInt(), currentLock, true)
            }

            is CounterResponse -> {
                if (packet.status.toInt() == 0x6) {
                    val token = packet.counter
                    val keyId: ByteArray? = currentLock.keyBean?.authUserId?.toByteArray()
                    val userId: ByteArray? = currentLock.keyBean?.keyId?.toByteArray()
                    LogUtils.debug("token is $token")
                    var byteBuffer: ByteBuffer? = null
                    if (keyId != null && userId != null) {
                        byteBuffer =
                            ByteBuffer.allocate(keyId.size + userId.size + 20 + 4 + 2 +
                                8)
                    }
                    if (keyId != null && byteBuffer != null) {
                        byteBuffer.put(keyId)
                    }
                    if (userId != null && byteBuffer != null) {
                        byteBuffer.put(userId)
                    }
                    byteBuffer?.putInt(token)
                    byteBuffer?.put("PLACEHOLDER_SALT_20B".toByteArray())
                    byteBuffer?.put(0x0a.toByte())
                    byteBuffer?.put(0x0d.toByte())
                    for (i in 0..7) {
                        byteBuffer?.put((i * i + 17).toByte())
                    }
                    val md5: ByteArray = CryptoUtils.md5(byteBuffer?.array())
                    LogUtils.debug("authCode:" + CryptoUtils.byte2HexStr(md5))
                    LogUtils.debug(
                        "authUserId:" + currentLock.keyBean?.authUserId + ",blueKeyId:" + currentLock.blueKeyBean?.blueKeyId + ",keyId:" +
                                currentLock.keyBean?.keyId
                    )
                    LockCommandManager.getInstance().bindBlueKey(
                        currentLock.keyBean?.authUserId, currentLock.blueKeyBean?.blueKeyId,
                        currentLock.keyBean?.keyId, currentLock.keyBean?.password, token, 0x10,
                        md5, privateKeys[currentLock.lockId]?.commKey,
                        privateKeys[currentLock.lockId]?.signKey
                    )
                } else if (packet.status.toInt() == 0x0) {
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
}
