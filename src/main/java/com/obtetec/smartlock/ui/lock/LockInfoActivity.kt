/*
 * Shows one lock's id, firmware version, battery level and key counts, refreshes them over
 * Bluetooth through LockUtils, and runs the firmware update. The upgrade button asks the presenter
 * for the latest firmware, and onFirmware compares it with the version read from the lock. A
 * confirmed dialog binds ForegroundService, and its download feeds upgradeFirmware. The lock comes
 * from the Intent, or, when the Intent has none, from the id last saved to LockDevId.txt matched
 * against LockCache. The m* fields are the state shared by the activity and its nested listener,
 * connection and callback classes, which all reach back into it.
 */
package com.obtetec.smartlock.ui.lock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog

import app.util.LogUtils

import app.data.local.LockCache
import app.lock.StorageUtils
import app.lock.ToastUtils
import app.lock.RxUtils
import app.lock.LockUtils
import app.lock.presenter.LockInfoPresenter
import app.presenter.contract.FirmwareCallback

import com.obtetec.base.BaseActivity
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.FirmwareBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.service.ForegroundService

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.functions.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException
import java.io.InputStream

/**
 * 门锁信息：读取锁的版本、电量等，检查固件版本，下载新固件并升级到锁上
 */
class LockInfoActivity : BaseMVPActivity<LockInfoPresenter>(), FirmwareCallback.Listener {

    /**
     * Null when neither the Intent nor the saved id yields a lock; the read button and
     * processLogic then do nothing.
     */
    var mLockBean: LockBean? = null
    // 锁上的固件版本，读取锁信息后才有
    var mCurrentFirmwareVersion: String? = null
    /**
     * These four fields are filled together in onFirmware and stay null until a code-0 reply
     * arrives. The download and upgradeFirmware read them later.
     */
    var newFirmwareVersion: String? = null
    var mNewFirmwareFileVersion: Int? = null
    var mNewFirmwareFileUrl: String? = null
    var mNewFirmwareFileSize: Int? = null
    /**
     * Set only by ForegroundServiceConnection. It tells onDestroy whether unbindService is owed,
     * and tells the dialog whether a download can go straight to the service.
     */
    var mServiceBound = false
    var mForegroundService: ForegroundService? = null
    val mForegroundServiceConnection: ServiceConnection = ForegroundServiceConnection(this)
    /**
     * Runs upgradeFirmware's work on the main thread and is cancelled in onDestroy.
     */
    val mainScope = MainScope()
    private val mUpgradeClickListener = UpgradeClickListener(this)

    override fun getContentId() = R.layout.activity_lock_info

    override fun bindPresenter() = LockInfoPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        mLockBean = intent.getSerializableExtra("INTENT_LOCK_KEY") as LockBean?
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "门锁信息"
        showInfo()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<View>(R.id.lock_info_btn_read).setOnClickListener { mLockBean?.let { readLockInfo(it) } }
        findViewById<View>(R.id.lock_info_btn_upgrade).setOnClickListener(mUpgradeClickListener)
    }

    override fun processLogic() {
        val lock = mLockBean
        if (lock != null) {
            // 记下这把锁：固件下载的通知打开本页时不带门锁
            StorageUtils.writeLines("LockDevId.txt", listOf(lock.lockId ?: ""), false)
            readLockInfo(lock)
        } else {
            // The file read runs through RxUtils.applyIoMainSingle, and the result is trimmed
            // before matching cached locks, so surrounding whitespace does not block a match. No
            // match, or a failed read, leaves mLockBean null and nothing is read.
            addDisposable(Single.create(LockDevIdReader).compose { ToSimpleSingleFunction(it) }.subscribe({ lockId ->
                mLockBean = LockCache.getInstance().loadAll()?.firstOrNull { it.lockId == lockId?.trim() }
                mLockBean?.let { readLockInfo(it) }
            }, ErrorLogger))
        }
    }

    private fun readLockInfo(lock: LockBean) {
        showLoading("正在读取锁信息...")
        // The callback first clears the loading HUD. Only code 0 counts as success and sets
        // mCurrentFirmwareVersion, which onFirmware needs before it will offer an update.
        LockUtils.getInstance().readLockInfo(lock) { code, result ->
            dismissProgress()
            if (code == 0) {
                mCurrentFirmwareVersion = result.softVersion
                showInfo()
            } else {
                ToastUtils.showToast("读取锁信息失败")
            }
        }
    }

    private fun showInfo() {
        val lock = mLockBean
        // Every field falls back to empty text or 0 when the lock or the value is null, so this
        // can run before any lock is known and show blanks.
        findViewById<TextView>(R.id.lock_info_tv_id).text = "门锁编号：" + (lock?.lockId ?: "")
        findViewById<TextView>(R.id.lock_info_tv_version).text = "固件版本：" + (lock?.softVersion ?: "")
        findViewById<TextView>(R.id.lock_info_tv_power).text = "电量：" + (lock?.power ?: "")
        findViewById<TextView>(R.id.lock_info_tv_users).text =
            "用户 " + (lock?.appUserCount ?: 0) + "，蓝扣 " + (lock?.bleKeyCount ?: 0) + "，密码 " + (lock?.pwdCount ?: 0)
    }

    override fun onFirmware(response: ResponseBase<FirmwareBean>) {
        mUpgradeClickListener.onFirmware(response)
    }

    /**
     * Reads the downloaded image off the main thread, then uploads it to the lock with the progress
     * shown.
     */
    fun upgradeFirmware(lock: LockBean?, stream: InputStream?) {
        // A null stream from the service, or a missing lock, ends here with no message and no
        // progress shown.
        if (lock == null || stream == null) return
        mainScope.launch {
            // stream.use closes the stream after reading, even if reading throws. If mainScope is
            // cancelled meanwhile, the upload below never starts.
            val image = withContext(Dispatchers.IO) { stream.use { it.readBytes() } }
            // fileVersion falls back to 0 when onFirmware supplied none. fileSize is the byte
            // count actually read, not the size the server reported.
            lock.firmwareBean = FirmwareBean().apply {
                fileVersion = mNewFirmwareFileVersion ?: 0
                data = image
                fileSize = image.size
            }
            // A fresh HUD: the one left by showLoading would keep its spinner style.
            progressHud = null
            showProgress("正在升级固件...", lock.firmwareBean.fileSize)
            val callback = FirmwareUpgradeCallback(lock, this@LockInfoActivity, stream, mNewFirmwareFileSize)
            // callback::onUpgradeFinished is handed over as the report function, and each
            // successful report before the last one moves the progress bar.
            LockUtils.getInstance().upgradeFirmware(lock, callback::onUpgradeFinished)
        }
    }

    override fun complete() {
        dismissProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check matters because unbindService throws IllegalArgumentException for a connection
        // that was never bound.
        if (mServiceBound) {
            unbindService(mForegroundServiceConnection)
        }
        mainScope.cancel()
    }

    private class ForegroundServiceConnection (private val mActivity: LockInfoActivity) : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            LogUtils.debug("download last firmware onServiceConnected")
            // The cast throws ClassCastException unless the binder is
            // ForegroundService.LocalBinder.
            val localBinder = service as ForegroundService.LocalBinder
            mActivity.mForegroundService = localBinder.service
            mActivity.mServiceBound = true
            // The download starts as soon as the connection comes up. A first tap on "立即升级" that
            // binds the service therefore needs no second tap.
            mActivity.mForegroundService?.downloadFirmware(mActivity.mNewFirmwareFileUrl
                , mActivity.newFirmwareVersion) { errorCode: Int, stream: InputStream? ->
                if (errorCode == 0) {
                    mActivity.upgradeFirmware(mActivity.mLockBean, stream)
                }
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            LogUtils.debug("upload log onServiceDisconnected")
            mActivity.mServiceBound = false
            mActivity.mForegroundService = null
        }
    }

    private object LockDevIdReader : SingleOnSubscribe<String?> {
        @Throws(IOException::class)
        override fun subscribe(emitter: SingleEmitter<String?>) {
            when (val result = StorageUtils.readText("LockDevId.txt")) {
                // Only a null read fails. An empty string still reaches onSuccess.
                null -> emitter.onError(Throwable("result that read from file is empty"))
                else -> emitter.onSuccess(result)
            }
        }
    }

    /**
     * Adapts RxUtils.applyIoMainSingle into the function shape that compose expects, so
     * processLogic's read of LockDevId.txt runs under it.
     */
    private object ToSimpleSingleFunction : (Single<String?>) -> SingleSource<String?> {
        override fun invoke(single: Single<String?>): SingleSource<String?> = RxUtils.applyIoMainSingle(single)
    }

    /**
     * Logs a failed read, such as the null result reported by LockDevIdReader, without telling the
     * user.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            LogUtils.error(e)
        }
    }

    private class UpgradeClickListener(private val activity: LockInfoActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Checks the lock bean's own softVersion, not mCurrentFirmwareVersion. A lock whose
            // version came in the Intent therefore passes here even before any read.
            if (activity.mLockBean?.softVersion==null){
                ToastUtils.showToast("请先读取锁信息")
                return
            }

            // This re-reads lockBean into a local because the property may change between reads.
            val softVersion = activity.mLockBean?.softVersion ?: return
            // The leading field of the version is the firmware type, printed in hex.
            val versionNum = softVersion
                .split(".")[0].toInt(16)
            activity.presenter.getLastFirmwareVersion(versionNum)
        }

        fun onFirmware(responseBase: ResponseBase<*>) {
            // Only code 0 counts as success. Any other code shows the server message instead.
            if (responseBase.code == 0) {
                // data may be null, and then all the firmware fields become null.
                val data = responseBase.data as FirmwareBean?
                activity.newFirmwareVersion = data?.version
                activity.mNewFirmwareFileVersion = data?.fileVersion
                activity.mNewFirmwareFileUrl = data?.fileName
                activity.mNewFirmwareFileSize = data?.fileSize
                val currentSoftVersion = activity.mCurrentFirmwareVersion
                // Without a successful lock read, mCurrentFirmwareVersion is null, so a code-0
                // reply only stores the fields and shows neither a dialog nor a toast.
                if (currentSoftVersion != null) {
                    // The lock shows its version as "a.b.c.d", a in hex, one byte each; the
                    // server's fileVersion is the same four bytes as one number.
                    val currentVersion = currentSoftVersion.split(".")
                        .let { (it[0].toInt(16) shl 24) + (it[1].toInt() shl 16) + (it[2].toInt() shl 8) + it[3].toInt() }
                    // Example: "1A.2.3.4" gives 0x1A shl 24 = 436207616, plus 2 shl 16 = 131072, 3
                    // shl 8 = 768 and 4, for a total of 436339460. A fileVersion above that, such
                    // as 436339461 for 1A.2.3.5, opens the dialog. An equal or lower value shows
                    // the no-update toast, and null data counts as 0.
                    if ((data?.fileVersion ?: 0) > currentVersion) {
                        val dialog = MaterialDialog(activity)
                            .title(text = "固件升级")
                            .message(text = "检测到最新固件${activity.newFirmwareVersion},是否升级")
                            .cancelable(true)
                            .cancelOnTouchOutside(true)
                            .positiveButton(text = "立即升级") {
                                // When already bound, the existing service is reused.
                                // Otherwise the download waits for onServiceConnected.
                                if (activity.mServiceBound){
                                    activity.mForegroundService?.downloadFirmware(activity.mNewFirmwareFileUrl
                                        , activity.newFirmwareVersion) { errorCode: Int, stream: InputStream? ->
                                        if (errorCode == 0) {
                                            activity.upgradeFirmware(activity.mLockBean, stream)
                                        }
                                    }
                                }else{
                                    val serviceIntent = Intent(activity,
                                        ForegroundService::class.java)
                                    // Starting before binding keeps the service running after
                                    // an unbind until it is stopped.
                                    activity.startService(serviceIntent)
                                    // The connection object kept in the activity is bound here, so
                                    // onServiceConnected starts the download and onDestroy can
                                    // unbind with the same object.
                                    activity.bindService(serviceIntent
                                        , activity.mForegroundServiceConnection, Context.BIND_AUTO_CREATE)
                                }
                            }.negativeButton(text = "稍候再说") {
                            }
                        dialog.show()
                    } else {
                        ToastUtils.showToast("暂无可更新的版本")
                    }
                }

            } else {
                // The server's message is shown as given, and a non-zero code leaves the earlier
                // firmware fields unchanged.
                ToastUtils.showToast(responseBase.message)
            }
        }
    }

    /**
     * Receives the reports from LockUtils.upgradeFirmware. It reads progress from the captured
     * lockBean's firmwareBean, not from the lockBean argument, and drives the activity's progress
     * HUD.
     */
    private class FirmwareUpgradeCallback(private val lockBean: LockBean,private val activity: BaseActivity,private val stream: InputStream,
                                          private val newFirmwareFileSize: Int?) {

        fun onUpgradeFinished(errorCode: Int, lockBean: LockBean?) {
            // Example: with fileSize 40000, reports at offsets 12000 and 28000 move the bar to
            // those values. The report at 40000 shows success, closes the HUD and shuts LockUtils
            // down.
            if (errorCode == 0) {
                // Progress goes on while dataOffset differs from fileSize. If both are null they
                // are equal, and this counts as success.
                if (this.lockBean.firmwareBean?.dataOffset != this.lockBean.firmwareBean?.fileSize) {
                    // A null offset is shown as 0.
                    activity.setProgressValue(this.lockBean.firmwareBean?.dataOffset ?: 0)
                } else {
                    ToastUtils.showToast("升级成功")
                    activity.dismissProgress()
                    // LockUtils shuts down only after a finished upgrade, never after a failure.
                    LockUtils.getInstance().shutdown()
                }
            } else {
                // Any non-zero code ends the upgrade at once: the code goes into the toast and the
                // HUD closes, whatever progress was reached.
                ToastUtils.showToast("升级失败，错误码$errorCode")
                activity.dismissProgress()
            }
        }
    }
}
