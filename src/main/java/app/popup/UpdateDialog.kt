/*
 * Shows an app-update prompt built from an UpdateInfoBean passed through the fragment arguments.
 * The yes button installs a previously downloaded APK when its length matches the recorded size,
 * asks an already bound ForegroundService to download it, or starts and binds that service so the
 * download begins once it connects. Both buttons are disabled while a download runs and are
 * re-enabled by its completion callback. The fields bound, bindRequested and foregroundService are
 * shared between the connection callbacks, the click handler and onDestroy, so the dialog must be
 * created through newInstance.
 */
package app.popup

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import app.lock.DeviceInfo
import app.util.LogUtils
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.UpdateInfoBean
import com.obtetec.smartlock.service.ForegroundService
import java.io.File
import java.util.HashMap

class UpdateDialog : DialogFragment() {
    private lateinit var updateInfoBean: UpdateInfoBean
    /**
     * bound is true only between onServiceConnected and either onServiceDisconnected or onDestroy,
     * while bindRequested records whether bindService accepted the request and decides whether
     * unbinding is needed.
     */
    private var bound: Boolean = false
    private var bindRequested: Boolean = false
    private var foregroundService: ForegroundService? = null
    private lateinit var mBtnNo: TextView
    private lateinit var mBtnYes: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Connecting starts the download at once, so the first tap that binds the service also begins
     * the download without a second tap.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            LogUtils.debug("upload log onServiceConnected")
            val binder = service as ForegroundService.LocalBinder
            foregroundService = binder.service
            bound = true
            mBtnYes.isEnabled = false
            mBtnNo.isEnabled = false
            foregroundService?.downloadApk(
                updateInfoBean.fileName,
                updateInfoBean.versionCode,
                { status, fileSize ->
                    mBtnYes.isEnabled = true
                    // The no button stays disabled when forceUpdate is 1, so a forced update
                    // cannot be dismissed after the download either.
                    mBtnNo.isEnabled = updateInfoBean.forceUpdate != 1
                    if (status == 0) {
                        // A successful download records its size for the install check on the next
                        // tap; a null size becomes 0, which that check treats as no completed
                        // download.
                        updateInfoBean.fileSize = fileSize ?: 0L
                    }
                },
                { progress, _ -> progressBar.progress = progress },
            )
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils.debug("upload log onServiceDisconnected")
            bound = false
            foregroundService = null
        }
    }


    /**
     * Unbinding happens only when bindService returned true, and any exception from unbinding is
     * logged instead of propagating out of onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            bound = false
            if (bindRequested) {
                activity?.unbindService(serviceConnection)
                foregroundService = null
            }
        } catch (e: Exception) {
            LogUtils.error(e.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the arguments or the key are missing, which newInstance prevents by
        // always setting both.
        updateInfoBean = arguments?.getSerializable(KEY_UPDATE_INFO) as UpdateInfoBean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.dialog_update_app, container, false)
        val updateVersion = v.findViewById<TextView>(R.id.update_version)
        updateVersion.text = "发现新版本V${updateInfoBean.versionName}"
        val updateDesc = v.findViewById<TextView>(R.id.update_desc)
        updateDesc.text = updateInfoBean.desc
        mBtnNo = v.findViewById(R.id.update_btn_no)
        mBtnYes = v.findViewById(R.id.update_btn_yes)
        progressBar = v.findViewById(R.id.update_progress)

        if (updateInfoBean.forceUpdate == 1) {
            mBtnNo.isEnabled = false
        }
        mBtnNo.setOnClickListener {
            dismiss()
        }
        mBtnYes.setOnClickListener {
            val downloadsDir: File? = activity?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val destinationFile = File(downloadsDir, updateInfoBean.versionCode.toString() + ".apk")
            // For versionCode 12 the file is 12.apk in the app's external downloads directory, and
            // it is installed only if it exists and its length equals a nonzero fileSize recorded
            // by a successful download.
            if (destinationFile.exists() && updateInfoBean.fileSize != 0L && destinationFile.length().equals(updateInfoBean.fileSize)) {
                activity?.let { activity ->
                    var apkUri = Uri.fromFile(destinationFile)
                    // Android 7.0以上 防止 FileUriExposedException出现
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        apkUri =
                            FileProvider.getUriForFile(activity, "com.obtetec.smartlock.provider", destinationFile)
                    }
                    DeviceInfo.installApk(activity, apkUri)
                }
            } else if (bound) {
                mBtnYes.isEnabled = false
                mBtnNo.isEnabled = false
                foregroundService?.downloadApk(
                    updateInfoBean.fileName,
                    updateInfoBean.versionCode,
                    { status, fileSize ->
                        mBtnYes.isEnabled = true
                        mBtnNo.isEnabled = updateInfoBean.forceUpdate != 1
                        if (status == 0) {
                            updateInfoBean.fileSize = fileSize ?: 0L
                        }
                    },
                    { progress, _ -> progressBar.progress = progress },
                )
            } else {
                val intent = Intent(activity, ForegroundService::class.java)
                activity?.startService(intent)
                // startService runs before bindService, so the service can keep running after this
                // dialog unbinds; bindRequested stays false if there is no activity or the bind
                // fails.
                bindRequested = activity?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) == true
            }
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * The cache maps view ids to views and is created on first lookup. It is cleared in
     * onDestroyView so that views from a destroyed hierarchy are not returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![resId]
        if (view == null) {
            // With no view hierarchy the method returns null and caches nothing; an id that
            // findViewById cannot find is looked up again on each call.
            val root = getView() ?: return null
            view = root.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    companion object {
        const val KEY_UPDATE_INFO = "BUNDLE_KEY_UPDATE_INFO"

        fun newInstance(updateInfoBean: UpdateInfoBean): UpdateDialog {
            val fragment = UpdateDialog()
            // Back presses and outside touches cannot close the dialog, so only the no button
            // dismisses it.
            fragment.isCancelable = false
            val args = Bundle()
            args.putSerializable(KEY_UPDATE_INFO, updateInfoBean)
            fragment.arguments = args
            return fragment
        }
    }
}
