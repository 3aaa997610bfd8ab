package com.obtetec.smartlock.ui

import com.obtetec.base.BaseActivity
import com.obtetec.smartlock.R

/**
 * 主页
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_main
}
