/*
 * Keeps the signed-in user as a process-wide singleton and caches in memory the user that
 * UserCache stores.
 */
package app.lock

import app.data.local.UserCache
import com.obtetec.smartlock.model.bean.UserBean

class UserSession private constructor() {

    private var user: UserBean? = null

    val phone: String?
        get() = userInfo?.phone

    val token: String?
        get() = userInfo?.token

    val userInfo: UserBean?
        get() {
            // Loaded lazily on first read; while the cache has no user, every read queries it
            // again.
            if (user == null) {
                user = UserCache.holder.get().user
            }
            return user
        }

    fun saveUser(userBean: UserBean?) {
        // Memory and storage are updated together, so later reads of userInfo agree with the
        // cache.
        user = userBean
        UserCache.holder.get().saveUser(userBean)
    }

    fun clearUser() {
        user = null
        UserCache.holder.get().clearUser()
    }

    companion object {
        @Volatile
        private var session: UserSession? = null

        val instance: UserSession
            @JvmName("instance") get() = getInstance()

        fun getInstance(): UserSession {
            // double-checked locking
            return session ?: synchronized(this) {
                session ?: UserSession().also {
                    session = it
                }
            }
        }
    }

}
