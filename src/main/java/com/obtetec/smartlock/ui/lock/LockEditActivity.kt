/*
 * Lets the user fill in or edit the house details tied to one lock, attach a photo, test the lock
 * and register the details through the presenter. The lock comes in as an intent extra. If it
 * already has install info, the form is pre-filled; otherwise the screen is set up for adding. A
 * photo comes either from the gallery or from the camera. For the camera path, createImageFile
 * sets currentPhotoPath before the camera starts, and onActivityResult later loads that file and
 * copies it into the shared gallery off the callback. A successful submit writes the form values
 * back into the lock and returns it with RESULT_OK. initWidget reads lock, so it relies on
 * initData having set it first.
 */
package com.obtetec.smartlock.ui.lock

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide

import com.obtetec.base.BaseMVPActivity
import app.util.LogUtils
import com.obtetec.permission.PermissionRequester
import com.obtetec.smartlock.R
import app.image.listener.GlideLoggingListener
import com.obtetec.smartlock.model.bean.InstallInfo
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase
import app.lock.presenter.LockEditPresenter
import app.presenter.contract.RegisterCallback
import app.lock.AndroidBug5497Workaround
import app.lock.PhoneValidator
import app.lock.RxUtils
import app.lock.StorageUtils
import app.lock.ToastUtils
import app.lock.UserSession
import app.network.RetrofitClient

import io.reactivex.Single

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Also serves as the presenter's listener: submit results, bind-test status and completion arrive
 * through the overridden callbacks below.
 */
class LockEditActivity : BaseMVPActivity<LockEditPresenter>(), RegisterCallback.Listener {

    private lateinit var mTvNumber: TextView
    private lateinit var mEtPhone: EditText
    private lateinit var mEtName: EditText
    private lateinit var mEtAddress: EditText
    private lateinit var mEtRoomNumber: EditText
    private lateinit var mEtProject: EditText
    private lateinit var mIvPhoto: ImageView
    private lateinit var mBtnSubmit: TextView

    /**
     * Null when the intent has no lock extra; the form then stays blank, and the test button does
     * nothing.
     */
    private var lock: LockBean? = null
    /**
     * Built only when every field passes validation; copied into lock only after a successful
     * submit.
     */
    private var mInstallInfo: InstallInfo? = null
    /**
     * Absolute path of the picked or captured photo. It is sent with the submit, saved in the
     * instance state, and null until a photo is chosen.
     */
    private var currentPhotoPath: String? = null

    override fun bindPresenter(): LockEditPresenter {
        return LockEditPresenter()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.lock_edit_btn_test).setOnClickListener {
            // Without a lock the tap is ignored, and no loading overlay is shown.
            lock?.let {
                showLoading("正在连接...")
                presenter.bindLock(it)
            }
        }
        mIvPhoto.setOnClickListener {
            // The camera check gates the whole dialog, so a device without a camera cannot reach
            // the gallery choice either.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                val dialog = MaterialDialog(this@LockEditActivity)
                // Items are matched by their displayed text, so these literals must stay equal to
                // the labels in R.array.take_photo_items or neither branch runs.
                dialog.listItems(R.array.take_photo_items) { _, _, text ->
                    if (text == "相册") {
                        // The permission depends on the SDK level: READ_MEDIA_IMAGES from Tiramisu
                        // on, READ_EXTERNAL_STORAGE before. A denial ends silently.
                        addDisposable(
                            PermissionRequester(this@LockEditActivity)
                                .request(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe {
                                    if (it) {
                                        val intent = Intent(Intent.ACTION_PICK)
                                        intent.type = "image/*"
                                        startActivityForResult(intent, REQUEST_PICK_IMAGE)
                                    }
                                })
                    } else if (text == "拍照") {
                        // The camera is launched only when the requester emits true; on Q and
                        // later the request carries an empty permission list.
                        addDisposable(
                            PermissionRequester(this@LockEditActivity)
                                // From Q on the photo goes to the app's own folder and MediaStore,
                                // which need no permission.
                                .request(*if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf() else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                .subscribe { if (it) dispatchTakePictureIntent() })
                    }
                }
                dialog.show()
            } else {
                ToastUtils.showToast("该设备不支持相机功能")
            }
        }
        mBtnSubmit.setOnClickListener {
            val phone = mEtPhone.text.toString().trim()
            val name = mEtName.text.toString().trim()
            val address = mEtAddress.text.toString().trim()
            val roomNumber = mEtRoomNumber.text.toString().trim()
            val project = mEtProject.text.toString().trim()
            // Checks run in order, and only the first failure is shown; for example, an empty
            // phone and an empty name give only the phone message.
            when {
                TextUtils.isEmpty(phone) -> ToastUtils.showToast("手机号不能为空")
                !PhoneValidator.isPhoneNumber(phone) -> ToastUtils.showToast("手机号格式错误")
                TextUtils.isEmpty(name) -> ToastUtils.showToast("房东姓名不能为空")
                TextUtils.isEmpty(address) -> ToastUtils.showToast("地址不能为空")
                TextUtils.isEmpty(roomNumber) -> ToastUtils.showToast("房间号不能为空")
                TextUtils.isEmpty(project) -> ToastUtils.showToast("所属项目不能为空")
                else -> {
                    // A fresh InstallInfo on each valid submit. installImg is taken from the
                    // lock's existing info, so a bound lock keeps its server image path next to
                    // the new local path.
                    mInstallInfo = InstallInfo()
                    mInstallInfo?.also {
                        it.projectName = project
                        it.roomName = roomNumber
                        it.masterAddress = address
                        it.masterName = name
                        it.masterPhone = phone
                        it.localImgUrl = currentPhotoPath
                        it.installImg = lock?.installInfo?.installImg
                    }
                    showLoading("正在提交，请稍候")
                    // The last argument is true only when the lock already carried install info,
                    // the same condition initWidget uses to choose the bound layout.
                    presenter.register(
                        lock?.lockId,
                        UserSession.getInstance().phone,
                        phone,
                        name,
                        address,
                        roomNumber,
                        project,
                        lock?.mac,
                        currentPhotoPath,
                        lock?.installInfo != null
                    )
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The nullable cast yields null when the extra is missing.
        lock = intent.getSerializableExtra(INTENT_KEY_LOCK) as LockBean?
        // Recreated, e.g. after the process was killed while the camera ran, it keeps the photo's path.
        currentPhotoPath = savedInstanceState?.getString(STATE_PHOTO_PATH)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without this, a capture result delivered to a recreated activity would have no path to
        // load.
        outState.putString(STATE_PHOTO_PATH, currentPhotoPath)
    }

    override fun getContentId(): Int {
        return R.layout.activity_lock_edit
    }

    override fun initWidget() {
        mTvNumber = findViewById(R.id.lock_edit_tv_number)
        mEtPhone = findViewById(R.id.lock_edit_et_phone)
        mEtName = findViewById(R.id.lock_edit_et_name)
        mEtAddress = findViewById(R.id.lock_edit_et_address)
        mEtRoomNumber = findViewById(R.id.lock_edit_et_room_number)
        mEtProject = findViewById(R.id.lock_edit_et_project)
        mIvPhoto = findViewById(R.id.lock_edit_iv_photo)
        mBtnSubmit = findViewById(R.id.lock_edit_btn_submit)
        // Three cases: no lock leaves the layout as inflated, a lock with install info shows the
        // bound layout, and a lock without it shows the add layout.
        if (lock != null) {
            if (lock?.installInfo != null) {
                //已绑定
                findViewById<TextView>(R.id.tv_actionbar_title).text = "房屋信息"
                mTvNumber.text = lock?.lockId
                val installInfo = lock?.installInfo
                mEtPhone.setText(installInfo?.masterPhone)
                mEtName.setText(installInfo?.masterName)
                mEtAddress.setText(installInfo?.masterAddress)
                mEtRoomNumber.setText(installInfo?.roomName)
                mEtProject.setText(installInfo?.projectName)
                // A bound lock cannot be tested again from this screen.
                findViewById<TextView>(R.id.lock_edit_btn_test).visibility = View.GONE
                // A photo path stored on the device is preferred. Otherwise the server image is
                // loaded by joining the host string with installImg.
                if (lock?.installInfo?.localImgUrl != null) {
                    Glide.with(this@LockEditActivity)
                        .load(lock?.installInfo?.localImgUrl)
                        .centerCrop().into(mIvPhoto)
                } else {
                    Glide.with(this@LockEditActivity)
                        .load(RetrofitClient.host("https://server.example") + lock?.installInfo?.installImg)
                        .centerCrop().into(mIvPhoto)
                }
            } else {
                //未绑定
                findViewById<TextView>(R.id.tv_actionbar_title).text = "添加房屋"
                mTvNumber.text = lock?.lockId
            }
        }
        AndroidBug5497Workaround.assistActivity(this)
    }

    /**
     * Any code other than 0 keeps the user on the screen, with the server message appended to the
     * toast.
     */
    override fun onSubmitResult(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            ToastUtils.showToast("提交成功")
            val intent = Intent()
            // The caller receives the lock marked installed and carrying the submitted form
            // values, so it can update without refetching.
            lock?.installed = true
            lock?.installInfo = mInstallInfo
            intent.putExtra(INTENT_KEY_LOCK, lock)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            ToastUtils.showToast("提交失败," + response.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored in both branches.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_PICK_IMAGE -> {
                    val uri = data?.data
                    // The content URI returned by the picker is turned into a file path through
                    // StorageUtils, and that path is what gets submitted.
                    val path = StorageUtils.getPathFromUri(this, uri)
                    LogUtils.debug("uri:$path")
                    currentPhotoPath = path
                    Glide.with(this)
                        .load(path)
                        .listener(GlideLoggingListener<Drawable>())
                        .centerCrop()
                        .into(mIvPhoto)
                }
                // The intent data is not read here because the camera wrote into the file named by
                // EXTRA_OUTPUT; the path comes from currentPhotoPath.
                REQUEST_CAPTURE_IMAGE -> {
                    LogUtils.debug("currentPhotoPath:$currentPhotoPath")
                    Glide.with(this@LockEditActivity)
                        .load(currentPhotoPath)
                        .centerCrop()
                        .into(mIvPhoto)
                    // An exception thrown by galleryAddPic inside Single.create is routed to the
                    // error handler below, which only prints it.
                    val observableGalleryAddPic = Single.create<Int> {
                        galleryAddPic()
                        it.onSuccess(0)
                    }
                    addDisposable(
                        observableGalleryAddPic
                            .compose<Int>(RxUtils::applyIoMainSingle)
                            .subscribe({
                                LogUtils.debug("galleryAddPic success ")
                            }, {
                                it.printStackTrace()
                            })
                    )
                }
            }
        }
    }

    override fun onTestResult(status: Byte) {
        dismissProgress()
        // A status of 0 means the test passed; every other value counts as a failure.
        if (status.toInt() == 0) {
            ToastUtils.showToast("测试成功")
        } else {
            ToastUtils.showToast("测试失败")
        }
        // The report is sent whether the test passed or failed.
        val params = HashMap<String, Any?>()
        params["deviceId"] = lock?.lockId
        params["testInstructions"] = "open door - 0x3005 result is $status"
        // Both fields map status 0 to 0 and anything else to 1. For example, status 5 gives
        // testResult 1 and testStage 1, and the instruction text reads "result is 5".
        params["testResult"] = if (status.toInt() == 0) 0 else 1
        params["testStage"] = if (status.toInt() == 0) 0 else 1
        params["userPhone"] = UserSession.getInstance().phone
        presenter.submitTestReport(params)
    }

    override fun showError() {
        TODO("not implemented")
    }

    /**
     * The presenter ends a bind test without a result: the loading overlay goes.
     */
    override fun complete() {
        dismissProgress()
    }

    companion object {
        const val INTENT_KEY_LOCK = "INTENT_KEY_LOCK"
        const val STATE_PHOTO_PATH = "STATE_PHOTO_PATH"

        /**
         * These codes decide which branch of onActivityResult handles a returned result.
         */
        const val REQUEST_PICK_IMAGE = 0x01
        const val REQUEST_CAPTURE_IMAGE = 0x02
    }

    /**
     * File.createTempFile puts a generated part between the prefix and ".jpg", so two captures in
     * the same second still get distinct files in the app's external Pictures folder. As a side
     * effect it stores the absolute path in currentPhotoPath, which onActivityResult reads later.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_",  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        ).apply {
            // Save the file path
            currentPhotoPath = absolutePath
        }
    }

    /**
     * The camera is launched only when some activity resolves the intent and the file was created;
     * if either fails, nothing happens and no message is shown.
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The authority string must equal the FileProvider authority declared for the
                    // app. The content URI lets the camera app write into the private file.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        this,
                        "com.obtetec.smartlock.provider",
                        it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE)
                }
            }
        }
    }

    private fun galleryAddPic() {
        // From Q on, the photo is copied into a new MediaStore row; before Q, the existing file is
        // announced to the media scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(
                MediaStore.Images.Media.DISPLAY_NAME,
                "smartlock_${System.currentTimeMillis()}.JPG"
            )
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // IS_PENDING 1 keeps the new entry hidden from other apps until the flag is cleared
            // after the copy.
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
            val uri: Uri? = contentResolver.insert(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values
            )
            // If the insert returns null, nothing is copied and the flag update is skipped.
            uri?.let { imageUri ->
                contentResolver.openFileDescriptor(imageUri, "w", null).use {
                    currentPhotoPath?.let {
                        val file = File(it)
                        val input: FileInputStream = file.inputStream()
                        val output = contentResolver.openOutputStream(imageUri)
                        try {
                            // Copies in 8192-byte chunks: for example, a 20000-byte photo reads
                            // 8192, 8192 and 3616 bytes, and then -1 ends the loop.
                            val buffer = ByteArray(8192)
                            var read: Int = input.read(buffer)
                            while (read != -1) {
                                output?.write(buffer, 0, read)
                                read = input.read(buffer)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            input.close()
                            output?.close()
                        }
                    }
                }
                // Clearing values makes the update change only IS_PENDING and leaves the name and
                // type as inserted.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(imageUri, values, null, null)
            }
        } else {
            // Before Q, the scan broadcast asks the media scanner to index the file where the
            // camera wrote it.
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
                val photoFile = File(currentPhotoPath)
                mediaScanIntent.data = Uri.fromFile(photoFile)
                sendBroadcast(mediaScanIntent)
            }
        }
    }

}
