package app.model.store

import com.obtetec.smartlock.model.bean.LockBean

class LockStore {
    private val locks = mutableListOf<LockBean>()
    private var page = 1

    /**
     * A null source keeps the current locks; an empty list clears them. The locks are the first
     * page again, so the page restarts.
     */
    fun replaceLocks(source: List<LockBean>?) {
        source?.let {
            locks.clear()
            locks.addAll(it)
            page = 1
        }
    }

    fun insertLock(index: Int, lock: LockBean) = locks.add(index, lock)

    fun addLock(lock: LockBean) {
        locks.add(lock)
    }
    fun addLocks(source: List<LockBean>?) {
        source?.let { locks.addAll(it) }
    }

    fun removeLock(lock: LockBean) {
        locks.remove(lock)
    }

    fun clearLocks() = locks.clear()
    /**
     * page starts at 1, so the first call returns 2.
     */
    fun nextPage() = ++page
    fun getPage() = page

    companion object {
        @Volatile
        private var instance: LockStore? = null
        fun getInstance(): LockStore =
                instance ?: synchronized(this) {
                    instance ?: LockStore().also { instance = it }
                }
    }

    /**
     * This is the live backing list, so later store changes show through it.
     */
    fun getLocks(): List<LockBean> = locks
}
