/*
 * A Handler bound to the creating thread's looper that ignores every message it receives.
 */
package app.lock

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

@SuppressLint("HandlerLeak")
internal class MessageHandler : Handler() {
    override fun handleMessage(msg: Message) {
    }
}
