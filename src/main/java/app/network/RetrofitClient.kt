/*
 * Builds one shared OkHttpClient and Retrofit pair. TLS goes through a DefaultTrustManager-backed
 * socket factory, bodies are logged through SmartLockLogger, and an interceptor adds the session
 * token and reacts to 401 or 403. getSharedClient creates the instance lazily on first call and
 * returns that same one afterwards. The base URL comes from host, which a system property can
 * redirect.
 */
package app.network

import android.content.Intent
import app.data.local.LockCache.LockDatabaseHolder
import app.lock.UserSession
import com.obtetec.smartlock.App
import com.obtetec.smartlock.okhttplog.HttpLoggingInterceptor
import com.obtetec.smartlock.ui.login.LoginActivity
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * The private constructor forces every caller through getSharedClient.
 */
class RetrofitClient private constructor() {
    // 获取OkHttpClient实例
    val okHttpClient: OkHttpClient
    val retrofit: Retrofit

    init {
        val builder = OkHttpClient.Builder()
            .sslSocketFactory(createSslSocketFactory(), DefaultTrustManager())
        val loggingInterceptor = HttpLoggingInterceptor(SmartLockLogger())
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        // OkHttp runs application interceptors in the order added, so the logger sees each request
        // before AuthInterceptor adds Authorization.
        this.okHttpClient = builder
            .addInterceptor(loggingInterceptor)
            .addInterceptor(AuthInterceptor)
            .build()


        // GsonConverterFactory turns response JSON into the ResponseBase types declared in
        // DeviceApi and UserApi.
        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(host("https://api.lockserver.example"))
            .build()
    }


    private object AuthInterceptor : Interceptor {


        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            // The token is read on every request, so a new login or clearUser takes effect on the
            // next call without rebuilding the client.
            val token = UserSession.getInstance().token

            if(token != null){
                // The token is used as the whole header value; no scheme prefix is added here.
                builder.addHeader("Authorization", token)
            }
            val response = chain.proceed(builder.build())
            // Unauthorized: send the user back to login and drop the session and cached locks
            if (response.code() == 401 || response.code() == 403) {
                val intent = Intent(App.getAppContext(), LoginActivity::class.java)
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                App.getAppContext().startActivity(intent)
                UserSession.getInstance().clearUser()
                LockDatabaseHolder.getInstance().reset()
            }
            // The 401 or 403 response is still returned, so the Call completes normally and
            // callers see the error code as well.
            return response
        }
    }

    companion object ClientFactory {
        @Volatile
        private var instance: RetrofitClient? = null

        /**
         * The server that every host the app names (API, images, downloads) stands for: the system
         * property "smartlock.server", e.g. -Dsmartlock.server=http://127.0.0.1:8080, or when it is
         * not set the named host itself.
         */
        @JvmStatic
        fun host(name: String): String = System.getProperty("smartlock.server")?.removeSuffix("/") ?: name

        fun createSslSocketFactory(): SSLSocketFactory {
            val tls = SSLContext.getInstance("TLS")
            // Null key managers mean no client certificate is offered. OkHttp also needs the
            // matching X509TrustManager, which is why the builder receives a DefaultTrustManager
            // too.
            tls.init(null, arrayOf<TrustManager?>(DefaultTrustManager()), SecureRandom())
            return tls.socketFactory
        }

        fun getSharedClient(): RetrofitClient {
            if (instance != null) {
                return instance!!
            }
            synchronized(this) {
                if (instance == null) {
                    instance = RetrofitClient()
                }
                return instance!!
            }
        }
    }
}
