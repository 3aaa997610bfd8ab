/*
 * Lists the Bluetooth keys of one lock and lets the user take back a single key or a checked set,
 * removing each key locally once the server confirms. Data arrives through presenter callbacks:
 * reloadData requests all keys, onBlueKeys fills the adapter, and onBlueKeyDeleted handles each
 * delete reply. A take-back is a chain: recycleKey talks to the lock through LockUtils, on success
 * asks the presenter to delete the record, and onBlueKeyDeleted drops the key and, in a batch,
 * starts the next one. selectedKey holds the key in progress for these later callbacks, so a
 * second take-back started before the reply would replace it.
 */
package app.lock.ui.key

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obtetec.base.util.DensityUtils
import app.model.event.PlaceholderEvent
import app.lock.LockUtils
import app.lock.RxBus
import app.lock.SpaceItemDecoration
import app.lock.ToastUtils
import app.lock.UserSession
import app.util.LogUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.ui.usermanager.UserManagerActivity
import io.reactivex.functions.Consumer

class BlueKeyManageFragment : BaseLockUserFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BlueKeyAdapter
    private lateinit var tvDelete: TextView

    /**
     * Last loaded list, null until a successful load and also null when that response carries no
     * data.
     */
    private var keyList: MutableList<BlueKeyWrapper>? = null
    private var selectedKey: BlueKeyWrapper? = null
    /**
     * Checked keys in the order they were checked; created on the first checkbox change, so before
     * any change the batch confirmation starts nothing.
     */
    private var selectedKeys: MutableList<BlueKeyWrapper>? = null;
    // True while the checked keys are taken back one after another, false for a single key.
    private var batchRunning = false

    override fun start() {
        TODO("not implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bluetooth_key_manage
    }

    override fun getPageTitle(): String {
        return "蓝扣钥匙"
    }

    override fun complete() {
        TODO("not implemented")
    }

    /**
     * Error handler for the event subscription, so stream errors are logged.
     */
    private object ThrowableLogger: Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            LogUtils.error(throwable)
        }
    }

    override fun initViews() {
        super.initViews()
        // Any PlaceholderEvent posted on RxBus triggers a fresh load for as long as the disposable
        // stays registered.
        addDisposable(RxBus.getInstance().toObservable(PlaceholderEvent::class.java)
                .subscribe({
                    reloadData()
                }, ThrowableLogger))
        tvDelete.setOnClickListener {
            activity?.let {
                MaterialDialog(it)
                        .title(null , "删除")
                        .message(null , "是否批量删除选中的钥匙")
                        .positiveButton(null, "是") {
                            // Only the first selected key is taken back here; onBlueKeyDeleted removes
                            // it from selectedKeys and starts the next.
                            batchRunning = true
                            // With nothing checked the flag is still set, but no take-back starts.
                            if (selectedKeys?.isNotEmpty() == true) {
                                selectedKeys?.get(0)?.let { firstKey ->
                                    recycleKey(firstKey)
                                }
                            }
                        }
                        .negativeButton(null, "否") {

                        }
                        .show()
            }
        }
    }

    override fun initState(bundle: Bundle?) {
        super.initState(bundle)
        // initViews attaches a listener to tvDelete, a lateinit field, so it relies on this method
        // having run before it.
        recyclerView = getViewById(R.id.bluetooth_key_manage_recycler_view)
        tvDelete = getViewById(R.id.bluetooth_key_manage_tv_delete_all)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // true makes rows editable; the first callback takes back one key after confirmation, the
        // second tracks checkbox changes, the third tells a row whether its key is checked.
        adapter = BlueKeyAdapter(true, { blueKey ->

            MaterialDialog(activity!!)
                    .title(null, "温馨提示")
                    .message(R.string.lock_take_back_dialog_tip)
                    .positiveButton(R.string.sure) {
                        // A single take-back clears the batch flag, so its reply does not go on to
                        // other keys even if some are still checked.
                        batchRunning = false
                        recycleKey(blueKey)
                    }
                    .negativeButton(R.string.cancel) {
                    }

                    .show()

        }, { isChecked, blueKey ->
            if (selectedKeys == null) {
                // Checking two keys and then unchecking one leaves a size of 1, so the button
                // shows 1 and stays visible; unchecking the last hides it.
                selectedKeys = mutableListOf()
            }
            if (isChecked) {
                selectedKeys?.add(blueKey)
            } else {
                selectedKeys?.remove(blueKey)
            }
            tvDelete.text = "批量删除(${selectedKeys?.size})"
            selectedKeys?.let { list ->
                if (list.isEmpty()) {
                    tvDelete.visibility = View.GONE
                } else {
                    tvDelete.visibility = View.VISIBLE
                }
            }
        }, { blueKey -> selectedKeys?.contains(blueKey) == true })
        // Rows are spaced by 15 dp, converted to pixels for the screen density.
        recyclerView.addItemDecoration(SpaceItemDecoration(DensityUtils.dpToPx(activity, 15f).toInt()))
        recyclerView.adapter = adapter
    }

    /**
     * Every status view and the refresh spinner are cleared first, then one outcome is shown: the
     * list, plus the empty view when there are no keys, or the error view when code is not 0.
     */
    override fun onBlueKeys(response: ResponseBase<List<BlueKeyWrapper>>) {
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
        emptyView.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        if (response.code == 0) {
            keyList = response.data?.toMutableList()
            if (keyList.isNullOrEmpty()) {
                emptyView.visibility = View.VISIBLE
            }
            adapter.replaceAll(keyList)
        } else {
            errorView.visibility = View.VISIBLE;
        }
    }

    override fun initPresenter() {
        super.initPresenter()
        reloadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        LockUtils.getInstance().shutdown()
    }

    override fun reloadData() {
        // Keys are requested for this lock and the signed-in user's phone; the reply comes back in
        // onBlueKeys.
        presenter.getAllBlueKey(lockId, UserSession.instance.phone)
    }

    private fun recycleKey(blueKey: BlueKeyWrapper) {
        // Stored because onBlueKeyDeleted uses selectedKey to know which key to drop from the lists.
        selectedKey = blueKey
        // The lock call needs the lock id, its MAC and both forms of the key info.
        val lockBean = LockBean()
        lockBean.lockId = lockId
        lockBean.mac = lockMac
        lockBean.keyBean = selectedKey?.blueKeyInfo?.toKeyBean()
        lockBean.blueKeyBean = selectedKey?.blueKeyInfo
        (activity as UserManagerActivity).showLoadingDialog("正在连接...")
        LockUtils.getInstance().takeBackBlueKey(lockBean) { status, msg ->
            (activity as UserManagerActivity).hideLoadingDialog()
            // Status 0 or 10 leads to the server delete; any other status only shows a toast,
            // which also ends a running batch because onBlueKeyDeleted is never reached.
            if (status == 0 || status == 10) {
                //删除成功
                presenter.deleteBlueKey(mapOf(
                        "deviceId" to lockId,
                        "bindKeyId" to selectedKey?.blueKeyInfo?.blueKeyId,
                        "owerUserPhone" to selectedKey?.ownerUserInfo?.phoneNumber
                ))
            } else {
                //删除失败
                ToastUtils.showToast("收回钥匙失败，错误码" + status)
            }
        }
    }

    override fun onBlueKeyDeleted(response: ResponseBase<Any>) {
        // A non-zero code leaves every list unchanged and starts no further key, so a batch stops
        // here.
        if (response.code == 0) {
            keyList?.remove(selectedKey)
            adapter.remove(selectedKey)
            if (keyList.isNullOrEmpty()) {
                emptyView.visibility = View.VISIBLE
            }
            // Checked keys A, B and C in a batch: A's reply removes A, the button shows 2 and B is
            // taken back; after C the list is empty and the button is hidden.
            selectedKeys?.remove(selectedKey)
            // a batch continues with the next selected key, if any
            selectedKeys?.let { list ->
                if (list.isNotEmpty()) {
                    tvDelete.text = "批量删除(${list.size})"
                    // list[0] is the next key because each finished key was removed from the
                    // front.
                    if (batchRunning) recycleKey(list[0])
                } else {
                    tvDelete.visibility = View.GONE
                }
            }
        }
    }
}
