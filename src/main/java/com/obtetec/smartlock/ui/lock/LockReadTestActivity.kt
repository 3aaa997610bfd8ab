package com.obtetec.smartlock.ui.lock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

import app.util.LogUtils

import app.lock.StorageUtils
import app.lock.ToastUtils
import app.lock.RxUtils
import app.lock.LockUtils
import app.network.RemoteRepository

import com.obtetec.base.BaseActivity
import com.obtetec.smartlock.model.bean.FirmwareBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.service.ForegroundService

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.functions.Consumer

import kotlinx.coroutines.launch

import java.io.IOException
import java.io.InputStream
import java.util.Comparator

class LockReadTestActivity {
    object SortLogClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // A null result skips the sort, the rewrite and the toast.
            val data: List<String>? = StorageUtils.readLines("LockMsg.txt")
            val mutableData = data?.toMutableList()
            mutableData?.let {
                it.sortWith(logLineComparator)
                StorageUtils.writeLines("LockMsg.txt", it, false)
                ToastUtils.showToast("排序成功")
            }
        }

        // Orders log lines by their first space-separated field
        private object logLineComparator : Comparator<String> {
            /**
             * Keys compare as plain strings, so "10" sorts before "9". A line without a space uses
             * the whole line as its key.
             */
            override fun compare(s1: String, s2: String): Int {
                val time1 = s1.split(" ")[0]
                val time2 = s2.split(" ")[0]
                return time1.compareTo(time2)
            }
        }
    }

    private class ForegroundServiceConnection (private val mActivity: LockReadTestActivity) : ServiceConnection {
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
                , mActivity.mCurrentFirmwareVersion) { errorCode: Int, stream: InputStream? ->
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
        override fun subscribe(it: SingleEmitter<String?>) {
            when (val result = StorageUtils.readText("LockDevId.txt")) {
                // Only a null read fails. An empty string still reaches onSuccess.
                null -> it.onError(Throwable("result that read from file is empty"))
                else -> it.onSuccess(result)
            }
        }
    }

    private object ToSimpleSingleFunction : (Single<String?>) -> SingleSource<String?> {
        override fun invoke(single: Single<String?>): SingleSource<String?> = RxUtils.toSimpleSingle(single)
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            LogUtils.error(e)
        }
    }

    private class UpgradeClickListener(private val activity: LockReadTestActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            if (activity.lockBean?.softVersion==null){
                ToastUtils.showToast("请先读取锁信息")
                return
            }

            // This re-reads lockBean into a local because the property may change between reads.
            val softVersion = activity.lockBean?.softVersion ?: return
            val versionNum = softVersion
                .split(".")[0].toInt(16)
            activity.ioMainCoroutineScope.launch {
                val responseBase: ResponseBase<*> =
                    RemoteRepository
                        .getInstance().getLastFirmwareVersion(versionNum)
                // Only code 0 counts as success. Any other code shows the server message instead.
                if (responseBase.code == 0) {
                    // data may be null, and then all three firmware fields become null.
                    val data = responseBase.data as FirmwareBean?
                    activity.newFirmwareVersionNumber = data?.version
                    activity.mNewFirmwareFileUrl = data?.fileName
                    activity.mNewFirmwareFileSize = data?.fileVersion
                    val currentSoftVersion = activity.mCurrentFirmwareVersion
                    if (currentSoftVersion != null) {
                        // The leading field is read as decimal here, so "12.5" gives 12. Any
                        // non-digit prefix throws NumberFormatException.
                        val currentVersion = currentSoftVersion.split(".")[0].toInt()
                        if (versionNum == currentVersion) {
                            val dialog = MaterialDialog(activity)
                                .title(text = "固件升级")
                                .message(text = "检测到最新固件$currentSoftVersion,是否升级")
                                .cancelable(true)
                                .cancelOnTouchOutside(true)
                                .positiveButton(text = "立即升级") {
                                    // When already bound, the existing service is reused.
                                    // Otherwise the download waits for onServiceConnected.
                                    if (activity.mServiceBound){
                                        activity.mForegroundService?.downloadFirmware(activity.mNewFirmwareFileUrl
                                            , activity.mCurrentFirmwareVersion) { errorCode: Int, stream: InputStream? ->
                                            if (errorCode == 0) {
                                                activity.upgradeFirmware(activity.mLockBean, stream)
                                            }
                                        }
                                    }else{
                                        val currentToForegroundServiceActivity = Intent(activity,
                                            ForegroundService::class.java)
                                        // Starting before binding keeps the service running after
                                        // an unbind until it is stopped.
                                        activity.startService(currentToForegroundServiceActivity)
                                        activity.bindService(currentToForegroundServiceActivity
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
                    ToastUtils.showToast(responseBase.message)
                }
            }

        }
    }

    private class FirmwareUpgradeCallback(private val lockBean: LockBean,private val activity: BaseActivity<*>,private val stream: InputStream,
                                          private val newFirmwareFileSize: Int?) {

        fun onUpgradeFinished(errorCode: Int, lockBean: LockBean?) {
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
                    LockUtils.Companion.getInstance().shutdown()
                }
            } else {
                ToastUtils.showToast("升级失败，错误码$errorCode")
                activity.dismissProgress()
            }
        }
    }
}
