/*
 * Static helpers for process, manifest, installer and resource lookups, plus an id kept per
 * installation. getUuid reads and writes its own preferences file; the rest only query the system
 * or start an activity.
 */
package app.lock

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Process
import androidx.core.content.ContextCompat
import com.obtetec.smartlock.App
import java.util.UUID

/**
 * 设备和安装包信息
 */
class DeviceInfo {

    companion object {

        /**
         * Null when the current process is not among the running ones.
         */
        fun getProcessName(context: Context): String? {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // runningAppProcesses may be null, and the safe call turns that into a null result as
            // well.
            return am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }

        /**
         * Reads a meta-data value of the application from the manifest, null if it is absent.
         */
        fun getMetaData(context: Context, key: String): String? {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // toString turns any meta-data type into text, so a boolean true and the string true
            // both read as true, which is what shouldCollectPagesManually compares.
            return info.metaData?.get(key)?.toString()
        }

        /**
         * True when the manifest's meta-data UMENG_PAGE_MANUAL asks for pages to be reported by
         * the screens themselves.
         */
        fun shouldCollectPagesManually(context: Context): Boolean {
            return getMetaData(context, "UMENG_PAGE_MANUAL") == "true"
        }

        /**
         * Hands the downloaded package to the system installer.
         */
        fun installApk(context: Context, uri: Uri) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK lets a non-activity context start the installer, and the read grant lets
            // the installer open a content uri it could not read otherwise.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }

        fun getDrawable(context: Context?, id: Int): Drawable? {
            return context?.let { ContextCompat.getDrawable(it, id) }
        }

        /**
         * A random id made on first use and kept in the app's preferences, so it stays the same
         * for this installation.
         */
        fun getUuid(): String {
            val sp = App.appContext.getSharedPreferences("SmartLock_SharePreferences", Context.MODE_PRIVATE)
            // The new id is saved with apply, which writes in the background; later calls read the
            // stored one.
            return sp.getString("DEVICE_UUID", null) ?: UUID.randomUUID().toString().also {
                sp.edit().putString("DEVICE_UUID", it).apply()
            }
        }
    }
}
