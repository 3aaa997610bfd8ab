/*
 * Keeps lock data in one SQLite file, in three tables keyed by lockId: lock holds each lock as
 * Gson JSON, private_key holds one row of keys per lock, and lock_user holds one JSON row per lock
 * and key. Locks come in through save and leave through clear, deleteLock or clearUserData.
 * invalidate and deleteKey remove only rows learnt from a lock, and deleteLock reuses invalidate.
 * Every instance comes from LockDatabaseHolder, which builds it on first use.
 */
package app.data.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.lock.AppPrefs
import com.google.gson.Gson
import com.obtetec.smartlock.App
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockUserBean
import com.obtetec.smartlock.model.bean.PrivateKeyBean

/**
 * The local store: my locks (the last list the server sent, for offline use), each lock's private
 * keys, and the lock users written into a lock for a key. Locks and lock users are kept as JSON.
 */
class LockCache private constructor() :
    SQLiteOpenHelper(App.getAppContext(), "smart_lock.db", null, 1) {

    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        // lockId is the primary key, so a second lock with the same id replaces the first instead
        // of adding a row.
        db.execSQL("CREATE TABLE lock (lockId TEXT PRIMARY KEY, json TEXT NOT NULL)")
        db.execSQL("CREATE TABLE private_key (lockId TEXT PRIMARY KEY, commKey TEXT, signKey TEXT)")
        // The key is the pair (lockId, keyId), so there is one lock user per key of a lock, and
        // userId is only a filter column beside the JSON.
        db.execSQL(
            "CREATE TABLE lock_user (lockId TEXT NOT NULL, keyId TEXT NOT NULL, userId TEXT, " +
                    "json TEXT NOT NULL, PRIMARY KEY (lockId, keyId))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The stored locks in the order they were saved. */
    fun loadAll(): List<LockBean>? {
        // ORDER BY rowid keeps insert order. The result is never null and is empty when nothing is
        // stored, despite the nullable return type.
        readableDatabase.rawQuery("SELECT json FROM lock ORDER BY rowid", null).use { cursor ->
            val locks = ArrayList<LockBean>()
            while (cursor.moveToNext()) {
                locks.add(gson.fromJson(cursor.getString(0), LockBean::class.java))
            }
            return locks
        }
    }

    /** Adds the locks (null entries skipped) in one transaction; false when it fails. */
    fun save(locks: List<LockBean?>): Boolean {
        val db = writableDatabase
        // endTransaction in finally commits only when setTransactionSuccessful was reached, so
        // returning false rolls back every row this call already inserted.
        db.beginTransaction()
        try {
            for (lock in locks.filterNotNull()) {
                val values = ContentValues()
                values.put("lockId", lock.lockId)
                values.put("json", gson.toJson(lock))
                // CONFLICT_REPLACE deletes the row with the same lockId and inserts a new one with
                // a new rowid, so a re-saved lock moves to the end of loadAll's order. -1 marks a
                // failed insert.
                if (db.insertWithOnConflict("lock", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1L) {
                    return false
                }
            }
            db.setTransactionSuccessful()
            return true
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Empties the lock list. The stored list version goes with it, so the next list from the
     * server is stored whatever its version.
     */
    fun clear() {
        writableDatabase.delete("lock", null, null)
        AppPrefs.setLockDataVersion(0)
    }

    /** Drops the lock with its private keys and lock users. */
    fun deleteLock(lockId: String?) {
        if (lockId == null) return
        // The lock row goes first and invalidate then removes keys and lock users, as separate
        // statements outside any transaction.
        writableDatabase.delete("lock", "lockId = ?", arrayOf(lockId))
        invalidate(lockId)
    }

    /** Drops what was learnt from the lock itself (private keys and lock users), so it is asked again. */
    fun invalidate(lockId: String?) {
        if (lockId == null) return
        writableDatabase.delete("private_key", "lockId = ?", arrayOf(lockId))
        writableDatabase.delete("lock_user", "lockId = ?", arrayOf(lockId))
    }

    /** Drops the lock user stored for that key. */
    fun deleteKey(lockId: String?, keyId: String?) {
        if (lockId == null || keyId == null) return
        writableDatabase.delete("lock_user", "lockId = ? AND keyId = ?", arrayOf(lockId, keyId))
    }

    /** Everything the logged-in user had here. */
    fun clearUserData() {
        clear()
        writableDatabase.delete("private_key", null, null)
        writableDatabase.delete("lock_user", null, null)
    }

    fun reset() = clearUserData()

    fun savePrivateKey(bean: PrivateKeyBean?) {
        // Without a lockId nothing is stored. An existing row is replaced whole, so a null commKey
        // or signKey overwrites a stored one.
        if (bean?.lockId == null) return
        val values = ContentValues()
        values.put("lockId", bean.lockId)
        values.put("commKey", bean.commKey)
        values.put("signKey", bean.signKey)
        writableDatabase.insertWithOnConflict("private_key", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getPrivateKeys(lockId: String?): PrivateKeyBean? {
        if (lockId == null) return null
        // lockId is the primary key, so at most one row matches; null when none is stored.
        readableDatabase.rawQuery(
            "SELECT commKey, signKey FROM private_key WHERE lockId = ?", arrayOf(lockId)
        ).use { cursor ->
            if (!cursor.moveToFirst()) return null
            val bean = PrivateKeyBean()
            bean.lockId = lockId
            bean.commKey = cursor.getString(0)
            bean.signKey = cursor.getString(1)
            return bean
        }
    }

    fun saveLockUser(user: LockUserBean?) {
        // A second user saved for the same lock and key replaces the first, since the row is keyed
        // by that pair.
        if (user?.lockId == null || user.keyId == null) return
        val values = ContentValues()
        values.put("lockId", user.lockId)
        values.put("keyId", user.keyId)
        values.put("userId", user.userId)
        values.put("json", gson.toJson(user))
        writableDatabase.insertWithOnConflict("lock_user", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The lock user stored for that lock and key, held by that user. */
    fun getLockUser(lockId: String?, keyId: String?, userId: String?): LockUserBean? {
        if (lockId == null || keyId == null || userId == null) return null
        // userId must match too, so a row stored for that key under another user gives null.
        readableDatabase.rawQuery(
            "SELECT json FROM lock_user WHERE lockId = ? AND keyId = ? AND userId = ?",
            arrayOf(lockId, keyId, userId)
        ).use { cursor ->
            return if (cursor.moveToFirst()) gson.fromJson(cursor.getString(0), LockUserBean::class.java) else null
        }
    }

    /** The one LockCache, reached as LockCache.holder.get() or LockCache.LockDatabaseHolder.getInstance(). */
    object LockDatabaseHolder {
        /**
         * by lazy builds the cache on first access and is synchronized by default, so every caller
         * shares one open helper.
         */
        private val cache by lazy { LockCache() }

        fun get(): LockCache = cache

        fun getInstance(): LockCache = cache
    }

    companion object {
        val holder = LockDatabaseHolder

        fun getInstance(): LockCache = LockDatabaseHolder.getInstance()
    }
}
