/*
 * Retrofit builds an implementation of these device endpoints from the annotations. Each method
 * returns an unexecuted Call whose JSON reply Gson converts into ResponseBase with the stated data
 * type. POST methods send a caller-built RequestBody as-is, GET methods encode their arguments as
 * query parameters, and the two multipart methods send a form map plus an optional file part.
 * Every path starts with a slash, so it resolves against the root of the base URL's host and
 * ignores any path that URL carries.
 */
package app.network

import com.obtetec.smartlock.model.bean.AuthCodeBean
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.FirmwareBean
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockListWrapper
import com.obtetec.smartlock.model.bean.NbGateWayBean
import com.obtetec.smartlock.model.bean.OpenDoorRecordWrapper
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UpdateInfoBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface DeviceApi {
    /**
     * The body is passed through untouched, so the caller picks its content type and encoding;
     * nothing here builds JSON.
     */
    @POST("/devices/findLoginAllLock")
    fun findLoginAllLock(@Body body: RequestBody): Call<ResponseBase<LockListWrapper>>

    /**
     * Retrofit writes the Int as its decimal text, e.g. firmwareType 3 gives ?firmwareType=3.
     */
    @GET("/list/getVersion")
    fun getFirmwareVersion(@Query("firmwareType") firmwareType: Int): Call<ResponseBase<FirmwareBean>>

    @Multipart
    @POST("/devices/updateDevice")
    fun updateDevice(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part?): Call<ResponseBase<Any>>

    /**
     * Same multipart shape as updateDevice, posted to the install path instead.
     */
    @Multipart
    @POST("/devices/install")
    fun installDevice(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part?): Call<ResponseBase<Any>>

    /**
     * Takes no arguments, so any credential reaches the server only through the Authorization
     * header that RetrofitClient's interceptor adds.
     */
    @GET("/devices/getRemote")
    fun getRemote(): Call<ResponseBase<NbGateWayBean>>

    @POST("/devices/testReport")
    fun testReport(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * phoneNumber is non-null here, unlike most query arguments in this interface, so Kotlin
     * callers must always supply it.
     */
    @GET("/devices/masterNoCheckIn")
    fun masterNoCheckIn(@Query("phoneNumber") phoneNumber: String): Call<ResponseBase<List<LockBean>>>

    @POST("/devices/setupDevice")
    fun setupDevice(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * Retrofit drops a null query argument from the URL, so a null deviceId sends the request
     * without that parameter rather than with the text null.
     */
    @GET("/devices/setupDeviceCheckIn")
    fun setupDeviceCheckIn(@Query("deviceId") deviceId: String?, @Query("phoneNumber") phoneNumber: String?): Call<ResponseBase<KeyBean>>

    @POST("/devices/updateRootKey")
    fun updateRootKey(@Body body: RequestBody): Call<ResponseBase<Any>>

    @GET("/devices/findExpireKeysByDeviceId")
    fun findExpireKeysByDeviceId(@Query("deviceId") deviceId: String?): Call<ResponseBase<KeyListWrapper>>

    /**
     * This token is an Int query parameter, separate from the session token sent in the
     * Authorization header.
     */
    @GET("/devices/getAuthBluekey")
    fun getAuthBluekey(@Query("deviceId") deviceId: String?, @Query("authUserPhone") authUserPhone: String?, @Query("token") token: Int?): Call<ResponseBase<AuthCodeBean>>

    @POST("/devices/addTenant")
    fun addTenant(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * data is a JSON array parsed into a List of BlueKeyWrapper, and the query name owerUserphone
     * is sent exactly as spelled.
     */
    @GET("/devices/getOwerBlueKeys")
    fun getOwerBlueKeys(@Query("deviceId") deviceId: String?, @Query("owerUserphone") owerUserphone: String?): Call<ResponseBase<List<BlueKeyWrapper>>>

    @POST("/devices/preAddBindKey")
    fun preAddBindKey(@Body body: RequestBody): Call<ResponseBase<KeyBean>>

    @POST("/devices/addBindKey")
    fun addBindKey(@Body body: RequestBody): Call<ResponseBase<Any>>

    @GET("/devices/findAgentKeysByDeviceId")
    fun findAgentKeysByDeviceId(@Query("deviceId") deviceId: String?): Call<ResponseBase<KeyListWrapper>>

    @POST("/devices/addAgent")
    fun addAgent(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/devices/addKeyboard")
    fun addKeyboard(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/devices/saveRfCard")
    fun saveRfCard(@Body dataBody: RequestBody): Call<ResponseBase<Any>>

    @POST("/devices/uploadLockLogs")
    fun uploadLockLogs(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * Unlike most paths here, this one sits under /list, like getFirmwareVersion.
     */
    @GET("/list/getAndroidVersion")
    fun getAndroidVersion(): Call<ResponseBase<UpdateInfoBean>>

    @GET("/devices/findAllKeysByDeviceId")
    fun findAllKeysByDeviceId(@Query("deviceId") deviceId: String?): Call<ResponseBase<KeyListWrapper>>

    @POST("/devices/deleteRfCard")
    fun deleteRfCard(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * Paging values travel inside the POST body, not in the query string.
     */
    @POST("/devices/getLockLogsByPage")
    fun getLockLogsByPage(@Body body: RequestBody): Call<ResponseBase<OpenDoorRecordWrapper>>

    @POST("/devices/preRecoveryKeyByOnly")
    fun preRecoveryKeyByOnly(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/devices/recoveryKeyByOnly")
    fun recoveryKeyByOnly(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/devices/deleteBindKey")
    fun deleteBindKey(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/devices/deleteKeyboard")
    fun deleteKeyboard(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * Replies with a list of LockBean, the same element type masterNoCheckIn yields.
     */
    @POST("/devices/checkLockInstalledByLockIds")
    fun checkLockInstalledByLockIds(@Body body: RequestBody): Call<ResponseBase<List<LockBean>>>

    @POST("/devices/getAddUserkey")
    fun getAddUserkey(@Body body: RequestBody): Call<ResponseBase<AuthCodeBean>>

    @POST("/devices/preSetupDevice")
    fun preSetupDevice(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/devices/getBindUniqAuthKey")
    fun getBindUniqAuthKey(@Body body: RequestBody): Call<ResponseBase<AuthCodeBean>>

    @POST("/devices/getPrivatekey")
    fun getPrivateKey(@Body body: RequestBody): Call<ResponseBase<AuthCodeBean>>

    @GET("/devices/getDeviceAuthKey")
    fun getDeviceAuthKey(@Query("deviceId") deviceId: String?, @Query("token") token: Int?): Call<ResponseBase<AuthCodeBean>>

    @POST("/devices/preRecoveryKeyByTenant")
    fun preRecoveryKeyByTenant(@Body body: RequestBody): Call<ResponseBase<Any>>
}
