package app.lock

import app.data.local.LockCache

/**
 * Synchronous lookup by key; callers must cast the Any? result.
 */
fun loadPrivateKey(key: String): Any? {
    return LockCache.holder.get().getPrivateKeys(key)
}
