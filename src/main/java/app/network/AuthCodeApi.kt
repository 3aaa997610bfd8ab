package app.network

import com.obtetec.smartlock.model.bean.AuthCodeBean
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * The auth codes a lock asks for before a command, each issued by the server from the lock's root
 * key. Code 205 means the server lacks that root key.
 */
object AuthCodeApi {

    /** The code for the lock's private keys, asked for when none is stored for the lock. */
    suspend fun requestAuthCodeByDevice(lockId: String?, userId: String?): ResponseBase<AuthCodeBean> =
        RemoteRepository.getInstance().getPrivateKeyAuthCode(mapOf("deviceId" to lockId, "userId" to userId))

    /** The code for adding a phone key's user to the lock. */
    suspend fun requestAuthCode(lockId: String?, userId: String?, token: Int): ResponseBase<AuthCodeBean> =
        RemoteRepository.getInstance().getAuthCodeForBlueKey(lockId, userId, token)

    /** The code for adding a fob key's user to the lock, or for deleting a user from it. */
    suspend fun shareAuthCode(
        lockId: String?, keyId: String?, userId: String?, authUserId: String?, token: Int
    ): ResponseBase<AuthCodeBean> =
        RemoteRepository.getInstance().getAuthCode(
            mapOf("deviceId" to lockId, "keyId" to keyId, "userId" to userId, "authUserId" to authUserId, "token" to token)
        )

    /** The code for a lock command or a firmware upgrade. */
    suspend fun fetchAuthCode(lockId: String?, token: Int): ResponseBase<AuthCodeBean> =
        RemoteRepository.getInstance().getAuthCodeForResetLock(lockId, token)
}
