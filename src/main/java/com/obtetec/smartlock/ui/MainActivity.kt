/*
 * Shows the home screen as two tabs whose fragments share one container. initWidget adds both
 * once, and the tab clicks wired in initClick call selectTab, which swaps the visible fragment and
 * the selected tab view. Fragments are looked up by tag on every switch rather than held in
 * fields. That way the ones restored after the activity is recreated are the ones used.
 */
package com.obtetec.smartlock.ui

import android.widget.TextView
import app.lock.adapter.LockFragment
import app.profile.ProfileFragment
import com.obtetec.base.BaseActivity
import com.obtetec.smartlock.R

/**
 * 主页
 */
class MainActivity : BaseActivity() {

    private lateinit var mTabHome: TextView
    private lateinit var mTabMine: TextView

    override fun getContentId() = R.layout.activity_main

    override fun initWidget() {
        mTabHome = findViewById(R.id.main_tab_home)
        mTabMine = findViewById(R.id.main_tab_mine)
        // Both tabs are added once and then shown or hidden, so each keeps its state. After a
        // restart the fragment manager has restored them already.
        if (supportFragmentManager.findFragmentByTag(TAG_HOME) == null) {
            val mine = ProfileFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.main_container, LockFragment(), TAG_HOME)
                .add(R.id.main_container, mine, TAG_MINE)
                .hide(mine)
                .commit()
        }
        mTabHome.isSelected = true
    }

    override fun initClick() {
        mTabHome.setOnClickListener { selectTab(TAG_HOME) }
        mTabMine.setOnClickListener { selectTab(TAG_MINE) }
    }

    private fun selectTab(tag: String) {
        val home = supportFragmentManager.findFragmentByTag(TAG_HOME)!!
        val mine = supportFragmentManager.findFragmentByTag(TAG_MINE)!!
        val transaction = supportFragmentManager.beginTransaction()
        // Exactly one fragment is shown after each commit. Tapping the tab that is already open
        // simply shows it again.
        if (tag == TAG_HOME) transaction.show(home).hide(mine) else transaction.show(mine).hide(home)
        transaction.commit()
        mTabHome.isSelected = tag == TAG_HOME
        mTabMine.isSelected = tag == TAG_MINE
    }

    /**
     * Ends the loading overlay that showLoading put up.
     */
    fun hideLoading() {
        dismissProgress()
    }

    companion object {
        private const val TAG_HOME = "home"
        private const val TAG_MINE = "mine"
    }
}
