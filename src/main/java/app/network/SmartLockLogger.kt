/*
 * Forwards each HTTP log line from the logging interceptor to LogUtils.debug under the SmartLock
 * tag.
 */
package app.network

import app.util.LogUtils
import com.obtetec.smartlock.okhttplog.HttpLoggingInterceptor

class SmartLockLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogUtils.debug("SmartLock", message)
    }
}
