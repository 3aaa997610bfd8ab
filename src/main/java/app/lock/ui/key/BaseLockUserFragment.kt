/*
 * Abstract base for pages that list a lock's keys, driven by a UserManagerPresenter. newInstance
 * picks a concrete subclass by fragmentType and stores the lock id, MAC and user type in its
 * arguments, and initData reads them back into the fields. initState looks up the swipe-refresh,
 * empty, loading and error views, and initViews wires pull-to-refresh to the subclass's
 * reloadData. The KeyManageCallback results land in empty overrides, which subclasses can override
 * because override members stay open.
 */
package app.lock.ui.key

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.lock.presenter.UserManagerPresenter
import app.presenter.contract.KeyManageCallback
import com.obtetec.base.ui.BaseMvpFragment
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

abstract class BaseLockUserFragment : BaseMvpFragment<UserManagerPresenter>(), KeyManageCallback.Listener {
    protected var lockId: String? = null
    protected var lockMac: String? = null
    /**
     * Starts at 1 and is overwritten in initData once arguments are read.
     */
    protected var userType: Int = 1

    protected lateinit var swipeRefreshLayout: SwipeRefreshLayout
    protected lateinit var emptyView: View
    protected lateinit var loadingView: View
    protected lateinit var errorView: View

    override fun createPresenter() = UserManagerPresenter()

    override fun initViews() {
        // swipeRefreshLayout is assigned in initState. If this runs before that, reading the
        // lateinit field throws.
        swipeRefreshLayout.setOnRefreshListener { reloadData() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // lockId and lockMac stay null when the fragment has no arguments or the keys are absent.
        lockId = arguments?.getString(ARG_LOCK_ID)
        lockMac = arguments?.getString(ARG_LOCK_MAC)
        // The 1 fallback applies only when arguments itself is null. A bundle without
        // ARG_USER_TYPE makes Bundle.getInt return 0, so userType becomes 0, not 1.
        userType = arguments?.getInt(ARG_USER_TYPE) ?: 1
    }

    override fun initState(savedInstanceState: Bundle?) {
        swipeRefreshLayout = getViewById(R.id.user_manage_swipe_refresh)
        emptyView = getViewById(R.id.view_empty)
        loadingView = getViewById(R.id.view_loading)
        errorView = getViewById(R.id.view_error)
    }

    override fun start() {
        TODO("not implemented")
    }

    override fun complete() {
        TODO("not implemented")
    }

    abstract fun getPageTitle() :String
    /**
     * Called on every pull-to-refresh gesture through the listener set in initViews.
     */
    abstract fun reloadData()

    //region KeyManageCallback
    override fun onBlueKeys(response: ResponseBase<List<BlueKeyWrapper>>) {
    }

    override fun onInvalidKeysLoaded(response: ResponseBase<KeyListWrapper>) {
    }

    override fun onBlueKeyDeleted(response: ResponseBase<Any>) {
    }

    override fun onKeyListLoaded(response: ResponseBase<KeyListWrapper>) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onKeyDeleted(response: ResponseBase<Any>) {
    }
    //endregion

    companion object {
        /**
         * newInstance writes under these keys and initData reads under them, so both sides must
         * use the same constant.
         */
        const val ARG_LOCK_ID = "BUNDLE_KEY_LOCK_ID"
        const val ARG_LOCK_MAC = "BUNDLE_KEY_LOCK_MAC"
        const val ARG_USER_TYPE = "BUNDLE_KEY_USER_TYPE"

        /**
         * fragmentType 0 gives KeyListFragment, 1 gives BlueKeyManageFragment, and any other
         * value, such as 2 or -1, gives UserManagerInvalidKeyFragment. All three receive the same
         * three arguments, and null ids are stored as null.
         */
        fun newInstance(lockId: String?, lockMac: String?, userType: Int, fragmentType: Int): Fragment
                = when (fragmentType) {
            0 -> KeyListFragment()
            1 -> BlueKeyManageFragment()
            else -> UserManagerInvalidKeyFragment()
        }.apply {
            arguments = Bundle().apply {
                putString(ARG_LOCK_ID, lockId)
                putString(ARG_LOCK_MAC, lockMac)
                putInt(ARG_USER_TYPE, userType)
            }
        }
    }
}
