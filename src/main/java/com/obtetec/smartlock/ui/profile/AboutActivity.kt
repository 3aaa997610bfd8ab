/*
 * Shows a static about screen: initWidget sets the action-bar title and a fixed version label,
 * initClick makes the left action-bar icon close the screen, and getContentId supplies the layout.
 */
package com.obtetec.smartlock.ui.profile

import android.widget.ImageView
import android.widget.TextView
import com.obtetec.base.BaseActivity
import com.obtetec.smartlock.R

class AboutActivity : BaseActivity() {
    override fun initWidget() {
        super.initWidget()
        findViewById<TextView>(R.id.tv_actionbar_title).text = "关于"
        findViewById<TextView>(R.id.about_tv_version).text = "当前版本号V1.3.3"
    }

    override fun initClick() {
        super.initClick()
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener {
            finish()
        }
    }

    override fun getContentId() = R.layout.activity_about
}
