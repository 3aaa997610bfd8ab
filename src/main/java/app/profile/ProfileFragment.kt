/*
 * Builds the profile screen, where each row layout gets a label and an icon, the lock-install row
 * shows only for user type 2, and each row click opens an activity, calls the presenter or starts
 * a log upload. Presenter results come back through three listener callbacks: onDone reports an
 * upload result code, onUpdateInfo may open the update dialog, and onShareInfo builds and sends a
 * share. On the first log-upload click the fragment starts and binds ForegroundService;
 * onServiceConnected then stores the service and uploads, and later clicks call it directly until
 * onStop unbinds. Share thumbnails load in the fragment's MainScope, which onDestroy cancels.
 */
package app.profile

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.lock.StorageUtils
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.presenter.ProfilePresenter
import app.network.RetrofitClient
import app.popup.UpdateDialog
import app.presenter.contract.ShareUpdateCallback
import app.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.obtetec.base.ui.BaseMvpFragment
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.ShareInfoBean
import com.obtetec.smartlock.model.bean.UpdateInfoBean
import com.obtetec.smartlock.service.ForegroundService
import com.obtetec.smartlock.ui.MainActivity
import com.obtetec.smartlock.ui.lock.InstallLockActivity
import com.obtetec.smartlock.ui.profile.AboutActivity
import com.obtetec.smartlock.ui.profile.ProfileSettingActivity
import com.obtetec.smartlock.ui.push.MessageCenterActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.ShareBoardlistener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ExecutionException

/**
 * The presenter type comes from createPresenter, and the same fragment is the ShareUpdateCallback
 * listener that the presenter's results return to.
 */
class ProfileFragment : BaseMvpFragment<ProfilePresenter>(), ShareUpdateCallback.Listener {

    private lateinit var userNameView: TextView
    private lateinit var lockInstallItem: RelativeLayout
    private lateinit var getDeviceItem: RelativeLayout
    private lateinit var messageCenterItem: RelativeLayout
    private lateinit var useHelpItem: RelativeLayout
    private lateinit var logReportItem: RelativeLayout
    private lateinit var appUpdateItem: RelativeLayout
    private lateinit var aboutItem: RelativeLayout
    private lateinit var shareItem: RelativeLayout
    /**
     * boundService and serviceBound are set together in onServiceConnected and cleared in
     * onServiceDisconnected and onStop. startLogUpload reads serviceBound to choose between
     * uploading now and binding first.
     */
    private var boundService: ForegroundService? = null
    private var serviceBound = false
    /**
     * MainScope runs on the main dispatcher, so code launched here can touch views and the share
     * library without switching back.
     */
    private val scope = MainScope()


    /**
     * Sets every lateinit row field that initViews uses. If initViews ran first, reading any of
     * them would throw UninitializedPropertyAccessException.
     */
    override fun initState(bundle: Bundle?) {
        super.initState(bundle)

        userNameView = getViewById(R.id.tv_profile_name)
        // A null user only leaves the name text empty.
        val userBean = UserSession.getInstance().userInfo
        userNameView.setText(userBean?.userName)

        // Every row includes the same item layout, so profile_item_text and profile_item_image are
        // looked up inside the row view, not the whole fragment, to reach that row's own children.
        getDeviceItem = getViewById(R.id.profile_get_device)
        getDeviceItem.findViewById<TextView>(R.id.profile_item_text).setText("获取设备")
        getDeviceItem.findViewById<ImageView>(R.id.profile_item_image).setImageResource(R.drawable.ico_get_devices)

        lockInstallItem = getViewById(R.id.profile_lock_install)
        val currentUser = UserSession.getInstance().userInfo
        // Visibility is set once here from the session at init time. The click handler below
        // checks the user type again when tapped.
        if (currentUser != null && currentUser.getUserType() == 2) {
            lockInstallItem.visibility = View.VISIBLE
        } else {
            lockInstallItem.visibility = View.GONE
        }
        lockInstallItem.findViewById<TextView>(R.id.profile_item_text).setText("门锁安装")
        lockInstallItem.findViewById<ImageView>(R.id.profile_item_image)
            .setImageResource(R.drawable.ico_lock_install)

        messageCenterItem = getViewById(R.id.profile_message_center)
        messageCenterItem.findViewById<TextView>(R.id.profile_item_text).setText("消息中心")
        messageCenterItem.findViewById<ImageView>(R.id.profile_item_image)
            .setImageResource(R.drawable.ico_message_center)

        useHelpItem = getViewById(R.id.profile_use_help)
        useHelpItem.findViewById<TextView>(R.id.profile_item_text).setText("使用帮助")
        useHelpItem.findViewById<ImageView>(R.id.profile_item_image)
            .setImageResource(R.drawable.ico_helper)

        logReportItem = getViewById(R.id.profile_log_report)
        logReportItem.findViewById<TextView>(R.id.profile_item_text).setText("错误上报")
        logReportItem.findViewById<ImageView>(R.id.profile_item_image)
            .setImageResource(R.drawable.ico_log_report)
        // Only the log-report and app-update rows hide their divider; the other rows keep it.
        logReportItem.findViewById<View>(R.id.profile_item_divider).visibility = View.GONE

        aboutItem = getViewById(R.id.profile_about)
        aboutItem.findViewById<TextView>(R.id.profile_item_text).setText("关于我们")
        aboutItem.findViewById<ImageView>(R.id.profile_item_image).setImageResource(R.drawable.ico_about)

        shareItem = getViewById(R.id.profile_share)
        shareItem.findViewById<TextView>(R.id.profile_item_text).setText("分享我们")
        shareItem.findViewById<ImageView>(R.id.profile_item_image).setImageResource(R.drawable.ico_share)

        appUpdateItem = getViewById(R.id.profile_app_update)
        appUpdateItem.findViewById<TextView>(R.id.profile_item_text).setText("版本更新")
        appUpdateItem.findViewById<ImageView>(R.id.profile_item_image).setImageResource(R.drawable.ico_refresh)
        appUpdateItem.findViewById<View>(R.id.profile_item_divider).visibility = View.GONE
    }

    override fun initViews() {

        // Re-reads the session on each tap, so it shows a toast rather than opening
        // InstallLockActivity if the user is missing or not type 2.
        lockInstallItem.setOnClickListener {
            val userBean = UserSession.getInstance().userInfo
            if (userBean != null && userBean.getUserType() == 2) {
                startActivity(Intent(activity, InstallLockActivity::class.java))
            } else {
                ToastUtils.showToast("您还不是安装人员，请与管理员联系")
            }
        }
        // requireView throws if the fragment has no view yet, so this must run after the view is
        // created.
        requireView().findViewById<ImageView>(R.id.profile_setting).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    ProfileSettingActivity::class.java
                )
            )
        }
        messageCenterItem.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    MessageCenterActivity::class.java
                )
            )
        }
        logReportItem.setOnClickListener {
            startLogUpload()
        }
        // The result arrives asynchronously in onUpdateInfo.
        appUpdateItem.setOnClickListener {
            presenter.checkUpdate()
        }
        aboutItem.setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        // The board offers two platforms. The chosen platform is turned into a numeric code for
        // loadShareInfo, and the reply goes to onShareInfo.
        shareItem.setOnClickListener {
            ShareAction(activity).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(ShareBoardlistener { platform, media ->
                    when (media) {
                        // Codes 0 to 3 match the shareType mapping in onShareInfo, so the reply is
                        // shared to the platform that was picked.
                        SHARE_MEDIA.WEIXIN -> presenter.loadShareInfo(0)
                        SHARE_MEDIA.WEIXIN_CIRCLE -> presenter.loadShareInfo(1)
                        SHARE_MEDIA.QQ -> presenter.loadShareInfo(2)
                        SHARE_MEDIA.SINA -> presenter.loadShareInfo(3)
                        else -> LogUtils.debug("unsupported share_media")
                    }
                }).open()

        }
    }

    /**
     * Without a connection, it starts the service and then binds with BIND_AUTO_CREATE. The upload
     * then happens in onServiceConnected, not here, so the first click uploads only after the
     * connection arrives.
     */
    private fun startLogUpload() {
        if (serviceBound) {
            boundService?.uploadLog()
        } else {
            val intent = Intent(activity, ForegroundService::class.java)
            // Starting the service as well as binding keeps it running after onStop unbinds.
            activity?.startService(intent)
            activity?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    override fun createPresenter(): ProfilePresenter {
        return ProfilePresenter()
    }

    /**
     * Cancelling the scope stops a share whose thumbnail is still loading, so it never reaches
     * ShareAction after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun start() {
        TODO("not implemented")
    }

    override fun complete() {
        TODO("not implemented")
    }

    /**
     * Dismisses the host's progress indicator and shows a success toast for code 0, or a toast
     * with the code otherwise.
     */
    override fun onDone(response: ResponseBase<Any>) {
        (activity as MainActivity).dismissProgress()
        if (response.code == 0) {
            ToastUtils.showToast("上传成功")
        } else {
            ToastUtils.showToast("上传失败,错误码" + response.code)
        }
        // Cleans the zip directory whatever the result. If getExternalFilesDir returns null, the
        // cleanup is skipped.
        activity?.getExternalFilesDir("zip")?.absolutePath?.let {
            StorageUtils.clean(it)
        }
    }

    /**
     * Opens the dialog only when the code is 0, data and versionCode are present, and the server
     * version is greater than the local one. For example, local + 1 opens the dialog, and an equal
     * or lower value shows the up-to-date toast. Every other case returns silently.
     */
    override fun onUpdateInfo(response: ResponseBase<UpdateInfoBean>) {
        if (response.code == 0) {
            val updateInfo = response.data
            if (updateInfo != null) {
                // The local version is a fixed literal here, not read from the installed package,
                // so it must be changed by hand with each release.
                val localVersionCode = 2020061110
                LogUtils.debug("versionCode $localVersionCode")
                val versionCode = updateInfo.versionCode
                if (versionCode != null) {
                    if (localVersionCode < versionCode.toInt()) {
                        var dialog = UpdateDialog.newInstance(updateInfo)
                        // The dialog is shown only while the fragment is attached to an activity.
                        activity?.let { dialog.show(it.supportFragmentManager, "AppUpdate") }
                    } else {
                        ToastUtils.showToast("当前版本已经最新")
                    }
                }
            }
        }
    }

    /**
     * Ignores a nonzero code or missing data. Otherwise it wraps link, title and content in a web
     * share item before loading the thumbnail.
     */
    override fun onShareInfo(response: ResponseBase<ShareInfoBean>) {
        if (response.code == 0) {
            val shareInfo = response.data
            if (shareInfo != null) {
                val umWeb = UMWeb(shareInfo.link)
                umWeb.setTitle(shareInfo.title)
                umWeb.setDescription(shareInfo.content)
                // it is the attached activity. It gives Glide its lifecycle and is captured by the
                // coroutine launched below.
                activity?.let {
                    scope.launch {
                        // Glide's submit().get() blocks, so it runs on IO. The bitmap is used back
                        // on the main dispatcher. imageUrl is appended to the server base as a
                        // relative path. A thumbnail that fails to load leaves the share without one.
                        val bitmap = try {
                            withContext(Dispatchers.IO) {
                                Glide.with(it).asBitmap().load(RetrofitClient.host("https://lockserver.example") + shareInfo.imageUrl)
                                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                            }
                        } catch (e: ExecutionException) {
                            null
                        }
                        bitmap?.let { umWeb.setThumb(UMImage(activity, it)) }
                        // These are the same codes passed to loadShareInfo. Any unknown code falls
                        // back to WEIXIN.
                        val shareMedia = when (shareInfo.shareType) {
                            0 -> SHARE_MEDIA.WEIXIN
                            1 -> SHARE_MEDIA.WEIXIN_CIRCLE
                            2 -> SHARE_MEDIA.QQ
                            3 -> SHARE_MEDIA.SINA
                            else -> SHARE_MEDIA.WEIXIN
                        }
                        // Only onError reaches the user, as a toast of the error message. Cancel,
                        // result and start are only logged.
                        ShareAction(activity).setPlatform(shareMedia).withMedia(umWeb)
                            .setCallback(object : UMShareListener {
                                override fun onCancel(media: SHARE_MEDIA?) {
                                    LogUtils.debug("umshare onCancel $media")
                                }

                                override fun onError(media: SHARE_MEDIA?, error: Throwable?) {
                                    ToastUtils.showToast(error?.message)
                                    error?.printStackTrace()
                                }

                                override fun onResult(media: SHARE_MEDIA?) {
                                    LogUtils.debug("umshare onResult $media")
                                }

                                override fun onStart(media: SHARE_MEDIA?) {
                                    LogUtils.debug("umshare onStart $media")
                                }

                            }).share()
                    }

                }

            }
        }
    }

    /**
     * Casting to LocalBinder works only when ForegroundService runs in this process and returns
     * that binder.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            LogUtils.debug("upload log onServiceConnected")
            // Sets the state before uploading, so a click during the upload goes straight to
            // uploadLog instead of binding again.
            val binder = service as ForegroundService.LocalBinder
            boundService = binder.service
            serviceBound = true
            boundService?.uploadLog()
        }

        // This is called when the connection is lost, not on unbind. Clearing the state makes the
        // next click bind again.
        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils.debug("upload log onServiceDisconnected")
            serviceBound = false
            boundService = null
        }
    }

    /**
     * Clears the flag and unbinds only if a service reference is held. Any exception from
     * unbinding is logged rather than thrown. After returning to the screen, the next upload click
     * binds again and uploads in onServiceConnected.
     */
    override fun onStop() {
        super.onStop()
        try {
            serviceBound = false
            if (boundService != null) {
                activity?.unbindService(serviceConnection)
                boundService = null
            }
        } catch (e: Exception) {
            LogUtils.error(e.message)
        }
    }

}
