package app.lock

import app.data.local.LockCache

/**
 * Synchronous cache lookup; callers must cast the Any? result.
 */
fun loadLockUser(name: String, query: String, filter: String): Any? {
    return LockCache.holder.get().getLockUsers(name, query, filter)
}
