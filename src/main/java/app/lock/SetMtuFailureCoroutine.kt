/*
 * Runs the given suspend action after MTU negotiation fails, so the connection work still
 * continues.
 */
package app.lock

suspend fun setMtuFailure(onFailure: suspend () -> Unit) {
    onFailure()
}
