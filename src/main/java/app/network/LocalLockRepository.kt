/*
 * Serves the lock list from the local LockDatabaseHolder cache in the same ResponseBase shape a
 * network reply has. It also replaces that cache wholesale from a new list.
 */
package app.network

import app.data.local.LockCache.LockDatabaseHolder
import app.lock.AppPrefs
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

class LocalLockRepository {
    companion object {
        /**
         * A null loadAll result gives code -4 with a fixed message and no data. Anything else,
         * even an empty list, gives code 0 with the wrapper, whose version comes from AppPrefs.
         */
        fun getLockList(): ResponseBase<LockListWrapper> {
            val base = ResponseBase<LockListWrapper>()
            val wrapper = LockListWrapper()
            wrapper.version = AppPrefs.getLockDataVersion()
            wrapper.lockInfoList = LockDatabaseHolder.getInstance().loadAll()
            if (wrapper.lockInfoList == null) {
                base.code= -4
                base.message="本地数据为空"
            }else {
                base.code= 0
                base.data=wrapper
            }
            return base
        }

        fun replaceLockList(list: List<LockBean?>?): Boolean {
            if(list==null)return false
            // A null list returns false before anything is cleared. Otherwise the old entries are
            // already gone when save runs, so its Boolean alone reports the outcome.
            LockDatabaseHolder.getInstance().clear()
            return LockDatabaseHolder.getInstance().save(list)
        }
    }
}
