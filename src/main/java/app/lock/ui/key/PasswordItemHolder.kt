/*
 * Row for one password entry showing its remaining unlock count. Edit and delete taps go through
 * the callback with a type code and the bound bean.
 */
package app.lock.ui.key

import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.PasswordBean

class PasswordItemHolder(private val callback: (type: Int, bean: PasswordBean) -> Unit): BaseItemHolder<PasswordBean>() {
    private lateinit var mTvUseCountRemain: TextView
    private lateinit var mTvEdit: TextView
    private lateinit var mTvDelete: TextView

    override fun getLayoutId() = R.layout.activity_password_item

    override fun onViewCreated() {
        mTvUseCountRemain = findById(R.id.password_tv_use_count)
        mTvEdit = findById(R.id.password_tv_edit)
        mTvDelete = findById(R.id.password_tv_delete)
    }

    override fun bind(data: PasswordBean, position: Int) {
        // A remaining count equal to 0xff is shown with the unlimited label. Any other value, for
        // example 5, is appended as a number to the count label.
        if (data.useCountRemain == 0xff.toShort()) {
            mTvUseCountRemain.text = "剩余开锁次数无限"
        } else {
            mTvUseCountRemain.text = "剩余开锁次数" +  data.useCountRemain.toInt()
        }
        // Reassigned on each bind so a recycled row reports its current bean.
        mTvEdit.setOnClickListener { callback(0, data) }
        mTvDelete.setOnClickListener { callback(1, data) }
    }
}
