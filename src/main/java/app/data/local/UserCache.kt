/*
 * Stores one UserBean as Gson JSON under the key user in the SmartLock_User preferences, and reads
 * it back on every access of user.
 */
package app.data.local

import android.content.Context
import com.google.gson.Gson
import com.obtetec.smartlock.App
import com.obtetec.smartlock.model.bean.UserBean

/**
 * The logged-in user, kept as JSON in its own preferences file so it outlives the process.
 */
class UserCache private constructor() {

    private val prefs get() = App.appContext.getSharedPreferences("SmartLock_User", Context.MODE_PRIVATE)

    /**
     * Parsed anew on every read, so each call returns a fresh object; null when nothing is saved.
     */
    val user: UserBean?
        get() = prefs.getString("user", null)?.let { Gson().fromJson(it, UserBean::class.java) }

    fun saveUser(user: UserBean?) {
        prefs.edit().putString("user", Gson().toJson(user)).apply()
    }

    fun clearUser() {
        prefs.edit().remove("user").apply()
    }

    /** The one UserCache, reached as UserCache.holder.get(). */
    object Holder {
        private val cache by lazy { UserCache() }

        fun get(): UserCache = cache
    }

    companion object {
        val holder = Holder
    }
}
