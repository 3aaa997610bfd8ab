/*
 * Retries a failed connection by running connectAndRun with the same action.
 */
package app.lock

suspend fun connectFailRetry(lockUtils: LockUtils, action: suspend () -> Unit) {
    lockUtils.connectAndRun(action)
}
