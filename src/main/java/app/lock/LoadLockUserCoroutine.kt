package app.lock

import app.data.local.LockCache
import com.obtetec.smartlock.model.bean.LockUserBean

/**
 * Synchronous cache lookup of the lock user of one key.
 */
fun loadLockUser(lockId: String?, keyId: String?, userId: String?): LockUserBean? {
    return LockCache.holder.get().getLockUser(lockId, keyId, userId)
}
