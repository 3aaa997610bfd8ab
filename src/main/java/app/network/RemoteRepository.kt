/*
 * Wraps the app's Retrofit UserApi and DeviceApi endpoints as suspend functions that run each
 * blocking call on Dispatchers.IO and turn every outcome into a ResponseBase instead of throwing.
 * Most endpoints go through the post helper, which serializes a parameter map to a JSON body. The
 * rest build a body from a bean, a list or multipart parts, or pass plain arguments, but repeat
 * the same status mapping: HTTP 200 gives the parsed body or an empty result, any other status
 * gives an error result, and a thrown exception is logged and becomes an exception result. One
 * shared instance, reached through the companion object, holds the API proxies. getMyLocks alone
 * also syncs the server's lock list into LocalLockRepository and falls back to that local copy
 * when the server's answer is unusable.
 */
package app.network

import app.lock.AppPrefs
import com.google.gson.Gson
import com.obtetec.smartlock.model.bean.AuthCodeBean
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.FirmwareBean
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockListWrapper
import com.obtetec.smartlock.model.bean.LockProfileBean
import com.obtetec.smartlock.model.bean.NbGateWayBean
import com.obtetec.smartlock.model.bean.OpenDoorRecordWrapper
import com.obtetec.smartlock.model.bean.PasswordBean
import com.obtetec.smartlock.model.bean.PushMsgWrapper
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.ShareInfoBean
import com.obtetec.smartlock.model.bean.UpdateInfoBean
import com.obtetec.smartlock.model.bean.UserBean
import com.obtetec.smartlock.ui.lock.LockTestActivity2
import app.util.LogUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit

/**
 * Keeps no per-call state; its only fields are the API proxies and the media type built once at
 * construction, so a single instance serves every caller.
 */
class RemoteRepository {

    /**
     * Taken from the shared RetrofitClient, so the proxies created below use that same Retrofit
     * instance's base URL, HTTP client and converters.
     */
    private val mRetrofit: Retrofit = RetrofitClient.getSharedClient().retrofit

    /**
     * Media type for every JSON body built in this class, so the Gson output is sent as UTF-8
     * JSON.
     */
    private val jsonMediaType = MediaType.parse("application/json; charset=utf-8")

    /**
     * Public, so other code can call UserApi directly and bypass the status mapping these methods
     * apply.
     */
    val userApi: UserApi = mRetrofit.create(UserApi::class.java)
    private val deviceApi: DeviceApi = mRetrofit.create(DeviceApi::class.java)

    companion object {
        // Volatile, so a thread that reads instance outside the lock sees a fully constructed
        // object.
        @Volatile
        private var instance: RemoteRepository? = null

        // Double-checked locking: the unlocked read skips synchronization once the instance
        // exists, and the second check inside the lock stops two threads that both saw null from
        // each building an instance.
        fun getInstance(): RemoteRepository = instance ?: synchronized(this) {
            instance ?: RemoteRepository().also { instance = it }
        }

        // Returns the same singleton as getInstance; it takes no arguments, so it does not clash
        // with the member get(params, call).
        fun get(): RemoteRepository = getInstance()
    }

    // --- Generic helpers ---

    suspend fun <T> post(
        params: Map<String, Any?>,
        call: (RequestBody) -> retrofit2.Call<ResponseBase<T>>
    ): ResponseBase<T> = withContext(Dispatchers.IO) {
        // Callers pass a lambda that picks the endpoint, for example post(params) {
        // userApi.login(it) }, so JSON encoding, threading and result mapping are written once
        // here.
        try {
            // Gson's default settings skip null values, so a key mapped to null is left out of the
            // JSON entirely.
            val json = Gson().toJson(params)
            val body = RequestBody.create(jsonMediaType, json)
            // execute() blocks the calling thread, which is why the whole body runs inside
            // withContext(Dispatchers.IO).
            val response = call(body).execute()
            // Only status 200 counts as success. A 200 with no body gives obtainEmpty, and any
            // other code, such as 201 or 500, gives obtainError, so callers tell the three cases
            // apart by the ResponseBase they receive.
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            // Network, Gson and body-creation failures all land here; none of them reach the
            // caller except as obtainException.
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    /**
     * Unlike post, this hands the params map to the endpoint lambda as it is, with no JSON body;
     * the status and exception mapping are the same.
     */
    suspend fun <T> get(
        params: Map<String, Any>,
        call: (Map<String, Any>) -> retrofit2.Call<ResponseBase<T>>
    ): ResponseBase<T> = withContext(Dispatchers.IO) {
        try {
            val response = call(params).execute()
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    // --- User APIs ---

    suspend fun register(user: UserBean): ResponseBase<Any> = withContext(Dispatchers.IO) {
        // Serializes the whole UserBean rather than a map, so the JSON keys are the bean's field
        // names as Gson sees them; otherwise this matches post.
        try {
            val json = Gson().toJson(user)
            val body = RequestBody.create(jsonMediaType, json)
            val response = userApi.registerUser(body).execute()
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    suspend fun login(params: Map<String, Any?>): ResponseBase<UserBean> =
        post(params) { userApi.login(it) }

    suspend fun loginByCode(params: Map<String, Any?>): ResponseBase<UserBean> =
        post(params) { userApi.loginByCode(it) }

    suspend fun addAgent(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.addAgent(it) }

    /**
     * Sends params to uploadPhoneToken through post.
     */
    suspend fun updateDeviceToken(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { userApi.uploadPhoneToken(it) }

    /**
     * An alias with no extra logic: it sends the same params to the same uploadPhoneToken endpoint
     * as updateDeviceToken.
     */
    suspend fun updateUmengDeviceToken(params: Map<String, Any?>): ResponseBase<Any> =
        updateDeviceToken(params)

    /**
     * The mobile number goes to sendShortMessage as a plain argument, not in a JSON body; the
     * result mapping matches post.
     */
    suspend fun getSmsCode(mobile: String): ResponseBase<Any> = withContext(Dispatchers.IO) {
        try {
            val response = userApi.sendShortMessage(mobile).execute()
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    /**
     * Builds its only parameter itself, so shareType 2 becomes the JSON body {"shareType":2}.
     */
    suspend fun getShareInfo(shareType: Int): ResponseBase<ShareInfoBean> =
        post(mapOf("shareType" to shareType)) { userApi.getCurrentShareInfo(it) }

    suspend fun getPushMessages(params: Map<String, Any?>): ResponseBase<PushMsgWrapper> =
        post(params) { userApi.getPushList(it) }

    /**
     * Sends one file as a multipart part named "file" under the file's own name. The path is not
     * checked first, so a file that cannot be read fails while the request is being written and
     * ends in obtainException.
     */
    suspend fun uploadLog(filePath: String): ResponseBase<Any> = withContext(Dispatchers.IO) {
        try {
            val file = File(filePath)
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
            val response = userApi.uploadLog(part).execute()
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    /**
     * Serializes the whole list into one JSON array body, so two ReportTest items become
     * [{...},{...}].
     */
    suspend fun reportTest(list: List<LockTestActivity2.ReportTest>): ResponseBase<Any> =
        withContext(Dispatchers.IO) {
            try {
                val json = Gson().toJson(list)
                val body = RequestBody.create(jsonMediaType, json)
                val response = userApi.reportUpload(body).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    suspend fun notifyUser(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { userApi.notifyUser(it) }

    // --- Lock / Device APIs ---

    suspend fun getMyLocks(params: Map<String, Any?>): ResponseBase<LockListWrapper> =
        withContext(Dispatchers.IO) {
            // Unlike every other method here, the fallback is not a ResponseBase error but
            // LocalLockRepository.getLockList(). It is returned when the status is not 200, the
            // body is missing, the server code is not 0, or anything throws.
            try {
                val json = Gson().toJson(params)
                val body = RequestBody.create(jsonMediaType, json)
                val response = deviceApi.findLoginAllLock(body).execute()
                if (response.code() == 200) {
                    val bean = response.body()
                    // A code of 0 is treated as the server's success value; only then is the
                    // server list trusted and cached.
                    if (bean != null && bean.code == 0) {
                        val dataVersion = AppPrefs.getLockDataVersion()
                        // The local copy is rewritten only when data is null or the server version
                        // differs from the stored one. For example, a stored 3 and a server 4
                        // rewrite the list, while a stored 4 and a server 4 skip the write.
                        if (bean.data == null || dataVersion != bean.data?.version) {
                            // The new version is stored only after replaceLockList reports
                            // success, so a failed write keeps the old version and the next call
                            // with the same server version tries again.
                            if (LocalLockRepository.replaceLockList(bean.data?.lockInfoList)) {
                                AppPrefs.setLockDataVersion(bean.data?.version)
                            }
                        }
                        // The server's response is returned even when the local write failed.
                        bean
                    } else {
                        LocalLockRepository.getLockList()
                    }
                } else {
                    LocalLockRepository.getLockList()
                }
            } catch (e: Exception) {
                // Uses the tagged LogUtils.error overload, unlike the other catch blocks.
                LogUtils.error(LogUtils.TAG, "error", e)
                LocalLockRepository.getLockList()
            }
        }

    /**
     * Sends the eight text fields plus an optional file to updateDevice as multipart form data.
     */
    suspend fun updateDevice(
        deviceId: String?, loginMobile: String?, masterMobile: String?,
        masterName: String?, roomAddr: String?, roomName: String?,
        projectName: String?, mac: String?, filePath: String?
    ): ResponseBase<Any> = withContext(Dispatchers.IO) {
        try {
            val mediaType = MediaType.parse("multipart/form-data")
            // Each field goes as its own multipart text part, empty when null, keyed by the names the
            // server reads.
            val map = mapOf(
                "deviceId" to RequestBody.create(mediaType, deviceId ?: ""),
                "loginMobile" to RequestBody.create(mediaType, loginMobile ?: ""),
                "masterMobile" to RequestBody.create(mediaType, masterMobile ?: ""),
                "masterName" to RequestBody.create(mediaType, masterName ?: ""),
                "projectName" to RequestBody.create(mediaType, projectName ?: ""),
                "roomAddr" to RequestBody.create(mediaType, roomAddr ?: ""),
                "roomName" to RequestBody.create(mediaType, roomName ?: ""),
                "mac" to RequestBody.create(mediaType, mac ?: "")
            )
            // Stays null when filePath is null, so the request then carries only the text parts.
            var part: MultipartBody.Part? = null
            if (filePath != null) {
                val file = File(filePath)
                // The file part is named "file" and uses the same multipart/form-data type as the
                // text parts.
                part = MultipartBody.Part.createFormData(
                    "file", file.name, RequestBody.create(mediaType, file)
                )
            }
            val response = deviceApi.updateDevice(map, part).execute()
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    suspend fun masterNoCheckIn(phoneNumber: String): ResponseBase<List<LockBean>> = withContext(Dispatchers.IO) {
        try {
            // phoneNumber is passed straight through to masterNoCheckIn.
            val response = deviceApi.masterNoCheckIn(phoneNumber).execute()
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    /**
     * deviceId and mobile are nullable and are forwarded unchanged to setupDeviceCheckIn.
     */
    suspend fun setupDeviceCheckIn(deviceId: String?, mobile: String?): ResponseBase<KeyBean> =
        withContext(Dispatchers.IO) {
            try {
                val response = deviceApi.setupDeviceCheckIn(deviceId, mobile).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    suspend fun saveRfCard(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.saveRfCard(it) }

    suspend fun testReport(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.testReport(it) }

    suspend fun setQuietSet(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { userApi.setQuietSet(it) }

    suspend fun uploadRecord(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.uploadLockLogs(it) }

    /**
     * An alias of uploadRecord; both send to uploadLockLogs.
     */
    suspend fun uploadOpenRecords(params: Map<String, Any?>): ResponseBase<Any> = uploadRecord(params)

    suspend fun deleteKeyboard(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.deleteKeyboard(it) }

    suspend fun preRecoveryKeyByTenant(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.preRecoveryKeyByTenant(it) }

    /**
     * Builds the same request as updateDevice, field for field, but sends it to installDevice. The
     * two builders are separate copies, so editing the fields of one leaves the other unchanged.
     */
    suspend fun lockInstall(
        deviceId: String?, loginMobile: String?, masterMobile: String?,
        masterName: String?, roomAddr: String?, roomName: String?,
        projectName: String?, mac: String?, filePath: String?
    ): ResponseBase<Any> = withContext(Dispatchers.IO) {
        try {
            val mediaType = MediaType.parse("multipart/form-data")
            val map = mapOf(
                "deviceId" to RequestBody.create(mediaType, deviceId ?: ""),
                "loginMobile" to RequestBody.create(mediaType, loginMobile ?: ""),
                "masterMobile" to RequestBody.create(mediaType, masterMobile ?: ""),
                "masterName" to RequestBody.create(mediaType, masterName ?: ""),
                "projectName" to RequestBody.create(mediaType, projectName ?: ""),
                "roomAddr" to RequestBody.create(mediaType, roomAddr ?: ""),
                "roomName" to RequestBody.create(mediaType, roomName ?: ""),
                "mac" to RequestBody.create(mediaType, mac ?: "")
            )
            var part: MultipartBody.Part? = null
            if (filePath != null) {
                val file = File(filePath)
                part = MultipartBody.Part.createFormData(
                    "file", file.name, RequestBody.create(mediaType, file)
                )
            }
            val response = deviceApi.installDevice(map, part).execute()
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    /**
     * Calls preAddBindKey, while addBindKey below calls the separate addBindKey endpoint.
     */
    suspend fun bindBlueKey(params: Map<String, Any?>): ResponseBase<KeyBean> =
        post(params) { deviceApi.preAddBindKey(it) }

    suspend fun preSetupDevice(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.preSetupDevice(it) }

    suspend fun recoveryKeyByOnly(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.recoveryKeyByOnly(it) }

    suspend fun checkLockInstalledByLockIds(params: Map<String, Any?>): ResponseBase<List<LockBean>> =
        post(params) { deviceApi.checkLockInstalledByLockIds(it) }

    suspend fun deleteBindKey(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.deleteBindKey(it) }

    suspend fun deleteRfCard(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.deleteRfCard(it) }

    suspend fun addTenant(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.addTenant(it) }

    suspend fun addBindKey(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.addBindKey(it) }

    /**
     * Takes no parameters; getRemote's body is typed as NbGateWayBean.
     */
    suspend fun getNbGateWay(): ResponseBase<NbGateWayBean> = withContext(Dispatchers.IO) {
        try {
            val response = deviceApi.getRemote().execute()
            if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
            else ResponseBase.obtainError()
        } catch (e: Exception) {
            LogUtils.error(e)
            ResponseBase.obtainException()
        }
    }

    suspend fun setupDevice(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.setupDevice(it) }

    suspend fun updateIsShare(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { userApi.updateIsShare(it) }

    suspend fun preRecoveryKeyByOnly(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.preRecoveryKeyByOnly(it) }

    /**
     * Whatever the name suggests, this calls getUserDeviceSet with deviceId and userId and returns
     * a LockProfileBean.
     */
    suspend fun isShareOpenDoorRecord(deviceId: String?, userId: String?): ResponseBase<LockProfileBean> =
        withContext(Dispatchers.IO) {
            try {
                val response = userApi.getUserDeviceSet(deviceId, userId).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    suspend fun getOpenDoorRecords(params: Map<String, Any?>): ResponseBase<OpenDoorRecordWrapper> =
        post(params) { deviceApi.getLockLogsByPage(it) }

    /**
     * Serializes the PasswordBean itself as the JSON body and sends it to addKeyboard.
     */
    suspend fun setPassword(password: PasswordBean): ResponseBase<Any> =
        withContext(Dispatchers.IO) {
            try {
                val json = Gson().toJson(password)
                val body = RequestBody.create(jsonMediaType, json)
                val response = deviceApi.addKeyboard(body).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    /**
     * Sends params to the updateRootKey endpoint through post.
     */
    suspend fun verifyRootKey(params: Map<String, Any?>): ResponseBase<Any> =
        post(params) { deviceApi.updateRootKey(it) }

    // --- Simple queries ---

    suspend fun getAllBlueKey(deviceId: String?, mobile: String?): ResponseBase<List<BlueKeyWrapper>> =
        withContext(Dispatchers.IO) {
            // Each query below passes its arguments straight to one DeviceApi call and applies the
            // same 200/empty/error/exception mapping as post.
            try {
                val response = deviceApi.getOwerBlueKeys(deviceId, mobile).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    suspend fun getAllProxy(deviceId: String?): ResponseBase<KeyListWrapper> =
        withContext(Dispatchers.IO) {
            try {
                val response = deviceApi.findAgentKeysByDeviceId(deviceId).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    suspend fun findAllKeysByDeviceId(deviceId: String?): ResponseBase<KeyListWrapper> =
        withContext(Dispatchers.IO) {
            try {
                val response = deviceApi.findAllKeysByDeviceId(deviceId).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    suspend fun getInvalidateKeys(deviceId: String?): ResponseBase<KeyListWrapper> =
        withContext(Dispatchers.IO) {
            try {
                val response = deviceApi.findExpireKeysByDeviceId(deviceId).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    // --- Auth / Key generation ---

    suspend fun getAuthCode(params: Map<String, Any?>): ResponseBase<AuthCodeBean> =
        post(params) { deviceApi.getAddUserkey(it) }

    suspend fun getAuthCodeForBlueKey(deviceId: String?, mobile: String?, token: Int?): ResponseBase<AuthCodeBean> =
        withContext(Dispatchers.IO) {
            try {
                // token is nullable and is forwarded as given; no default is applied here.
                val response = deviceApi.getAuthBluekey(deviceId, mobile, token).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    /**
     * getAuthCode, getPrivateKeyAuthCode and getAuthCodeByMobile all return an AuthCodeBean, each
     * from its own endpoint: getAddUserkey, getPrivateKey and getBindUniqAuthKey.
     */
    suspend fun getPrivateKeyAuthCode(params: Map<String, Any?>): ResponseBase<AuthCodeBean> =
        post(params) { deviceApi.getPrivateKey(it) }

    suspend fun getAuthCodeForResetLock(deviceId: String?, token: Int?): ResponseBase<AuthCodeBean> =
        withContext(Dispatchers.IO) {
            try {
                // token is nullable and is forwarded unchanged, as in getAuthCodeForBlueKey.
                val response = deviceApi.getDeviceAuthKey(deviceId, token).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    suspend fun getAuthCodeByMobile(params: Map<String, Any?>): ResponseBase<AuthCodeBean> =
        post(params) { deviceApi.getBindUniqAuthKey(it) }

    // --- Update check ---

    suspend fun getLastAppVersion(): ResponseBase<UpdateInfoBean> =
        withContext(Dispatchers.IO) {
            // Takes no arguments and returns whatever UpdateInfoBean the server sends; no
            // comparison with an installed version happens here.
            try {
                val response = deviceApi.getAndroidVersion().execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }

    /**
     * type is forwarded as it is to getFirmwareVersion; no range is checked here.
     */
    suspend fun getLastFirmwareVersion(type: Int): ResponseBase<FirmwareBean> =
        withContext(Dispatchers.IO) {
            try {
                val response = deviceApi.getFirmwareVersion(type).execute()
                if (response.code() == 200) response.body() ?: ResponseBase.obtainEmpty()
                else ResponseBase.obtainError()
            } catch (e: Exception) {
                LogUtils.error(e)
                ResponseBase.obtainException()
            }
        }
}
