/*
 * Shows a lock's keys in a two-column grid and reloads them through the presenter each time the
 * fragment resumes. The presenter's result arrives in onKeyListLoaded, which updates the state
 * views, stores the KeyListWrapper and fills the adapter. Item clicks look the tapped key up in
 * that stored wrapper and open either MyKeysActivity or KeyDetailActivity with the lock and user
 * extras. initViews uses the lateinit adapter, so initState must have created it before initViews
 * runs.
 */
package app.lock.ui.key

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.ui.usermanager.KeyDetailActivity
import com.obtetec.smartlock.ui.usermanager.MyKeysActivity

import app.lock.GridSpacingDecoration
import app.lock.UserSession
import app.ui.adapter.BaseListAdapter
import com.obtetec.base.util.DensityUtils

class KeyListFragment : BaseLockUserFragment() {

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: KeyListAdapter
    /**
     * Holds the last successful response; the click listener indexes into its list, so it has to
     * match the rows on screen.
     */
    private var keyListWrapper: KeyListWrapper? = null

    override fun onResume() {
        super.onResume()
        reloadData()
    }

    override fun getPageTitle(): String {
        return "\u53ef\u7528\u94a5\u5319"
    }

    /**
     * All state views are hidden first, then the empty view or the error view is shown as needed;
     * code 0 is treated as success.
     */
    override fun onKeyListLoaded(response: ResponseBase<KeyListWrapper>) {
        swipeRefreshLayout.isRefreshing = false
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
        emptyView.visibility = View.GONE
        if (response.code == 0) {
            keyListWrapper = response.data
            // A null data object or a null key list yields a null list here.
            val list = keyListWrapper?.keyWrapperList?.toMutableList()
            // A null or empty list shows the empty view, and replaceAll still receives the list,
            // null included.
            if (list == null || list.size == 0) {
                emptyView.visibility = View.VISIBLE
            }
            adapter.replaceAll(list)
        } else {
            // On failure the rows are cleared, but keyListWrapper keeps the previous successful
            // data.
            adapter.clear()
            errorView.visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        super.initViews()

        adapter.itemClickListener = object : BaseListAdapter.OnItemClickListener {
            override fun onClick(v: View, position: Int) {
                // The adapter position indexes directly into the stored list, so it must lie
                // within that list's bounds.
                val keyWrapper = keyListWrapper?.keyWrapperList?.get(position)

                val intent: Intent

                // The current user's own key opens the "my keys" page, any other key its detail page
                if (keyWrapper?.ownerUserInfo?.phoneNumber == UserSession.instance.phone) {
                    intent = Intent(context, MyKeysActivity::class.java)
                    intent.putExtra("INTENT_KEY_KEY_COUNT", keyListWrapper?.keyCount)
                    intent.putExtra("INTENT_KEY_TOTAL_COUNT", keyListWrapper?.totalCount)
                } else {
                    intent = Intent(context, KeyDetailActivity::class.java)
                }
                // The key, lock MAC and user type are added for both target activities; the counts
                // are added only for MyKeysActivity.
                intent.putExtra("INTENT_KEY_KEY_WRAPPER", keyWrapper)
                intent.putExtra("INTENT_KEY_LOCK_MAC", lockMac)
                intent.putExtra("INTENT_KEY_USER_TYPE", userType)
                startActivity(intent)
            }
        }
    }

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)

        recyclerView = getViewById(R.id.user_manager_validate_recycler_view)
        // The span count of 2 matches the first argument of GridSpacingDecoration, which spaces
        // items 12dp apart converted to pixels.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                2,
                DensityUtils.dpToPx(context, 12f).toInt(),
                0,
                0,
                true
            )
        )

        adapter = KeyListAdapter()
        recyclerView.adapter = adapter
    }

    override fun reloadData() {
        // Each reload requests the whole list for lockId; its result comes back through
        // onKeyListLoaded.
        presenter.loadKeyList(lockId)
    }

    override fun getLayoutId() = R.layout.fragment_user_manager_validate

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
