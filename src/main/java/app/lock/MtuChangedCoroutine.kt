/*
 * Runs the given suspend action once the MTU change succeeds.
 */
package app.lock

suspend fun mtuChanged(onChanged: suspend () -> Unit) {
    onChanged()
}
