/*
 * Keeps the app's persistent settings behind companion-object accessors, all backed by one private
 * SharedPreferences file that is fetched from the application context on every read and write.
 * Getters return a fixed default when a key is absent. Setters write through apply(), so the new
 * value is visible in memory at once and is written to disk in the background. Several setters
 * skip null or empty input, which leaves the stored value unchanged.
 */
package app.lock

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obtetec.smartlock.App
import com.obtetec.smartlock.model.bean.LockBean

/**
 * App持久化数据
 */
class AppPrefs {

    companion object {


        /**
         * Subclassing TypeToken keeps the HashSet<LockBean> generic argument available at runtime,
         * so Gson builds a set of LockBean instead of generic maps.
         */
        class LockListType : TypeToken<HashSet<LockBean>>()

        /**
         * Reads true until something stores false, so a fresh install counts as a first login.
         */
        var isFirstLogin: Boolean
            get() {
                val sp = App.appContext.getSharedPreferences(
                    "SmartLock_SharePreferences",
                    Context.MODE_PRIVATE
                )
                return sp.getBoolean("is_first_login", true)
            }
            set(value) {
                val sp = App.appContext.getSharedPreferences(
                    "SmartLock_SharePreferences",
                    Context.MODE_PRIVATE
                )
                sp.edit().putBoolean("is_first_login", value).apply()
            }

        /**
         * Like isFirstLogin, this defaults to true when it has never been set.
         */
        var isAutoLogin: Boolean
            get() {
                val sp = App.appContext.getSharedPreferences(
                    "SmartLock_SharePreferences",
                    Context.MODE_PRIVATE
                )
                return sp.getBoolean("is_auto_login", true)
            }
            set(value) {
                val sp = App.appContext.getSharedPreferences(
                    "SmartLock_SharePreferences",
                    Context.MODE_PRIVATE
                )
                sp.edit().putBoolean("is_auto_login", value).apply()
            }

        /**
         * Returns an empty string, not null, when no token has been saved.
         */
        var deviceToken: String?
            get() {
                val sp = App.appContext.getSharedPreferences(
                    "SmartLock_SharePreferences",
                    Context.MODE_PRIVATE
                )
                return sp.getString("DEVICE_TOKEN", "")
            }
            set(value) {
                // Null or empty tokens are ignored, so this setter cannot clear a saved token.
                if (TextUtils.isEmpty(value)) {
                    return
                }
                val sp = App.appContext.getSharedPreferences(
                    "SmartLock_SharePreferences",
                    Context.MODE_PRIVATE
                )
                sp.edit().putString("DEVICE_TOKEN", value).apply()
            }

        /**
         * Each user gets their own key by appending the id, e.g. user "42" reads is_mute_42. A
         * null id returns 0 without touching storage.
         */
        fun getMuteState(userId: String?): Int {
            if (userId == null) {
                return 0
            }
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            return sp.getInt("is_mute_$userId", 0)
        }

        /**
         * A null id writes nothing.
         */
        fun setMuteState(userId: String?, state: Int) {
            if (userId == null) {
                return
            }
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            sp.edit().putInt("is_mute_$userId", state).apply()
        }

        /**
         * Uses the same per-user keying as the mute state, with the prefix is_share_lock_record_
         * and a default of 0.
         */
        fun getShareRecordState(userId: String?): Int {
            if (userId == null) {
                return 0
            }
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            return sp.getInt("is_share_lock_record_$userId", 0)
        }

        fun setShareRecordState(userId: String?, state: Int) {
            if (userId == null) {
                return
            }
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            sp.edit().putInt("is_share_lock_record_$userId", state).apply()
        }

        fun getLockDataVersion(): Int {
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            return sp.getInt("lock_data_version", 0)
        }

        /**
         * A null version is dropped, which leaves the previous version (or the default 0) in
         * place.
         */
        fun setLockDataVersion(version: Int?) {
            if (version == null) {
                return
            }
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            sp.edit().putInt("lock_data_version", version).apply()
        }

        /**
         * Parses the stored JSON into a set of LockBean. When nothing has been saved, the empty
         * default string makes Gson return null.
         */
        fun getTestOpenLocks(): HashSet<LockBean>? {
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            val json = sp.getString("TEST_OPEN_LOCKS", "")
            return Gson().fromJson(json, LockListType().type)
        }

        /**
         * Takes JSON the caller has already serialized, so it must have the HashSet<LockBean>
         * shape the getter expects. Null or empty input is ignored.
         */
        fun setTestOpenLocks(locks: String?) {
            if (TextUtils.isEmpty(locks)) {
                return
            }
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            sp.edit().putString("TEST_OPEN_LOCKS", locks).apply()
        }

    }
}
