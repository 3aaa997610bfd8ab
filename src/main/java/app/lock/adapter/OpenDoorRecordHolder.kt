/*
 * Shows one door-opening record: the time, a day label, the open-mode icon and text, and the user
 * id. openTime is split on spaces into a day part and a time part. The day is shown as a today or
 * yesterday label when it equals the strings passed in, and otherwise as it stands. The holder
 * reads the previous record through the adapter so that only the first record of each day shows
 * its label, which relies on the list being ordered by day.
 */
package app.lock.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.OpenDoorRecordBean

/**
 * today and yesterday are matched by string equality against the day part, so they must use the
 * same format as openTime's date.
 */
class OpenDoorRecordHolder(val adapter: OpenRecordAdapter, val today: String, val yesterday: String) :
    BaseItemHolder<OpenDoorRecordBean>() {

    private lateinit var mTvOpenTime: TextView
    private lateinit var mIvOpenMode: ImageView
    private lateinit var mTvPhone: TextView
    private lateinit var mTvOpenMode: TextView
    private lateinit var mTvDay: TextView
    private lateinit var mTopView: View

    override fun onViewCreated() {
        mTvOpenTime = findById(R.id.open_door_record_tv_open_time)
        mIvOpenMode = findById(R.id.open_door_record_iv_open_mode)
        mTvPhone = findById(R.id.open_door_record_tv_phone)
        mTvOpenMode = findById(R.id.open_door_record_tv_open_mode)
        mTvDay = findById(R.id.open_door_record_tv_day)
        mTopView = findById(R.id.open_door_record_top_view)
    }

    override fun bind(data: OpenDoorRecordBean, position: Int) {
        //加顶部的view
        if (position == 0)
            mTopView.visibility = View.VISIBLE
        else
            mTopView.visibility = View.GONE

        // A value "D T" gives the day D and the time T; a null openTime leaves both null; a value
        // with no space makes get(1) throw.
        val day = data.openTime?.split(" ")?.get(0)
        val time = data.openTime?.split(" ")?.get(1)
        mTvOpenTime.text = time

        if (day == this.today)
            mTvDay.text = "今天"
        else if (day == this.yesterday)
            mTvDay.text = "昨天"
        else
            mTvDay.text = day

        // Only the first record of each day shows the day label
        if (position > 0) {
            // The day label is hidden when this record's day equals the previous record's day, so
            // a run of records from one day shows the label only once.
            val lastDay = adapter.getItem(position - 1).openTime?.split(" ")?.get(0)
            if (day == lastDay) {
                mTvDay.visibility = View.GONE
            } else {
                mTvDay.visibility = View.VISIBLE
            }
        } else {
            mTvDay.visibility = View.VISIBLE
        }

        // Mode 2 gets the password icon; modes 3 and 4 and any other value get the Bluetooth icon,
        // and 3 shares its label with unknown modes.
        when (data.openMode.toInt()) {
            2 -> {
                mIvOpenMode.setImageResource(R.drawable.ico_pwd_key)
                mTvOpenMode.text = "密码开门"
            }
            3 -> {
                mIvOpenMode.setImageResource(R.drawable.ico_bluetooth_key)
                mTvOpenMode.text = "手机开门"
            }
            4 -> {
                mIvOpenMode.setImageResource(R.drawable.ico_bluetooth_key)
                mTvOpenMode.text = "蓝牙扣开门"
            }
            else -> {
                mIvOpenMode.setImageResource(R.drawable.ico_bluetooth_key)
                mTvOpenMode.text = "手机开门"
            }
        }
        mTvPhone.text = data.userId
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_open_door_record_item
    }
}
