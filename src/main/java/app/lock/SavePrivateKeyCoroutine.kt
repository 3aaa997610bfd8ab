/*
 * Stores a private key bean in the lock cache, the write side of loadPrivateKey.
 */
package app.lock

import app.data.local.LockCache
import com.obtetec.smartlock.model.bean.PrivateKeyBean

suspend fun savePrivateKey(bean: PrivateKeyBean) {
    LockCache.holder.get().savePrivateKey(bean)
}
