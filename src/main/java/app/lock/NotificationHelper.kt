/*
 * Creates the app's notification channel and builds notifications that post to it, using the
 * application context.
 */
package app.lock

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.obtetec.smartlock.App
import com.obtetec.smartlock.R

class NotificationHelper {
    companion object {

        const val CHANNEL_ID = "SMARTLOCK_NOTIFICATION_CHANNEL_ID"

        const val FIRST_ID = 1
        const val SECOND_ID = 2

        fun createChannel() {
            // Channels exist only from Android O. On older versions nothing is created, and
            // NotificationCompat ignores the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel(CHANNEL_ID, "系统通知", importance)
                mChannel.description = "系统通知"
                val notificationManager =
                    App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Registering an id that already exists adds no second channel, so repeated calls
                // do not add channels.
                notificationManager.createNotificationChannel(mChannel)
            }
        }

        /**
         * On Android O and later, createChannel must have run before a notification built here is
         * posted, or the system does not show it.
         */
        fun buildNotification(title: String, text: String, pi: PendingIntent): Notification {
            return NotificationCompat.Builder(App.getAppContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                .setContentIntent(pi)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .build()
        }

    }
}
