/*
 * Retrofit implements these user, file, share and push endpoints from their annotations. Each
 * method returns an unexecuted Call that Gson turns into ResponseBase of the stated type. Most
 * take a caller-built RequestBody, and a few pass simple values as query parameters or multipart
 * parts.
 */
package app.network

import com.obtetec.smartlock.model.bean.LockProfileBean
import com.obtetec.smartlock.model.bean.PushMsgWrapper
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.ShareInfoBean
import com.obtetec.smartlock.model.bean.UserBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface UserApi {
    @POST("/users/loginByCode")
    fun loginByCode(@Body requestBody: RequestBody): Call<ResponseBase<UserBean>>

    @GET("/users/getUserDeviceSet")
    fun getUserDeviceSet(@Query("deviceId") deviceId: String?, @Query("phoneNumber") phoneNumber: String?): Call<ResponseBase<LockProfileBean>>

    @Multipart
    @POST("/file/upload")
    fun uploadLog(@Part file: MultipartBody.Part, @Part("deviceType") deviceType: Int=1): Call<ResponseBase<Any>>

    /**
     * phoneNumber is non-null and goes in the query string of a GET.
     */
    @GET("/users/shortMessage")
    fun sendShortMessage(@Query("phoneNumber") phoneNumber: String): Call<ResponseBase<Any>>


    @POST("/users/notifyUser")
    fun notifyUser(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/users/register")
    fun registerUser(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * login and loginByCode both parse their data as UserBean.
     */
    @POST("/users/login")
    fun login(@Body body: RequestBody): Call<ResponseBase<UserBean>>


    @POST("/users/updateIsShare")
    fun updateIsShare(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path,
     * unlike the rooted paths around it.
     */
    @POST("report/upload")
    fun reportUpload(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/share/getCurrentShareInfo")
    fun getCurrentShareInfo(@Body body: RequestBody): Call<ResponseBase<ShareInfoBean>>

    @POST("/users/setQuietSet")
    fun setQuietSet(@Body body: RequestBody): Call<ResponseBase<Any>>

    @POST("/push/uploadPhoneToken")
    fun uploadPhoneToken(@Body body: RequestBody): Call<ResponseBase<Any>>

    /**
     * Paging or filter values, if any, travel in the caller's body; the reply data is a
     * PushMsgWrapper.
     */
    @POST("/push/getPushList")
    fun getPushList(@Body body: RequestBody): Call<ResponseBase<PushMsgWrapper>>
}
