package app.lock.adapter

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Ignores every value it receives. It fits where a MaterialDialog callback is required but nothing should
 * happen.
 */
object NoOpConsumer : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
    }
}
