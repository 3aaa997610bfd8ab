package app.lock

import app.data.local.LockCache
import com.obtetec.smartlock.model.bean.PrivateKeyBean

/**
 * Synchronous lookup by lock id.
 */
fun loadPrivateKey(lockId: String?): PrivateKeyBean? {
    return LockCache.holder.get().getPrivateKeys(lockId)
}
