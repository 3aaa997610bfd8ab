/*
 * Supplies a view pager with three pages. Each page is built by BaseLockUserFragment.newInstance
 * from the same lock id, mac and user type plus its page index, and the pages carry fixed titles
 * in index order.
 */
package app.lock.ui.key

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class KeyPagerAdapter(fm:FragmentManager, val lockId:String?, val lockMac:String?, val userType:Int) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
       return BaseLockUserFragment.newInstance(lockId, lockMac, userType, position)
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) "可用钥匙" else if (position == 1) "蓝扣钥匙" else "失效钥匙"
    }

}
