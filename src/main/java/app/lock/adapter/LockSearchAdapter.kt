/*
 * Lists locks found in a Bluetooth search using two row types registered on BaseLockAdapter.
 * Uninstalled locks get layout item1 with their id and signal strength, and installed ones get
 * item2 with room name and address. Each row decides its own header block from its position and,
 * for installed rows, from the item before it, so the headers depend on list order.
 */
package app.lock.adapter

import android.content.Context
import app.lock.base.BaseLockAdapter
import app.lock.base.item.ItemHolder
import app.lock.base.item.ItemType
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.widget.SignalView

/**
 * Chooses a row layout by install state. The two delegates' matches checks are exact opposites, so
 * every LockBean matches exactly one.
 */
class LockSearchAdapter(context: Context) : BaseLockAdapter<LockBean>(context) {

    init {
        append(UninstalledLockDelegate())
        append(object : ItemType<LockBean> {
            override fun getLayoutId(): Int {
                return R.layout.activity_bluetooth_search_item2
            }

            override fun matches(item: LockBean, position: Int): Boolean {
                return item.isInstalled
            }

            override fun bind(viewHolder: ItemHolder, item: LockBean, position: Int) {
                // The installed header shows on the first row and on any installed row right after
                // an uninstalled one: for [uninstalled, installed, installed], only row 1 shows
                // it, along with its divider.
                if (position == 0) {
                    viewHolder.setVisible(R.id.bluetooth_search_bind_lock_divider, false)
                    viewHolder.setVisible(R.id.bluetooth_search_bind_lock_ll, true)
                } else {
                    viewHolder.setVisible(R.id.bluetooth_search_bind_lock_divider, true)
                    // Reads the adapter's items directly, so position must index the same list
                    // that is being displayed.
                    val lastLock = items[position - 1]
                    if (!lastLock.isInstalled) {
                        viewHolder.setVisible(R.id.bluetooth_search_bind_lock_ll, true)
                    } else {
                        viewHolder.setVisible(R.id.bluetooth_search_bind_lock_ll, false)
                    }
                }

                // Without installInfo the row falls back to the lock id and a fixed notice that
                // someone else has installed the lock.
                if (item.installInfo != null) {
                    viewHolder.setText(R.id.bluetooth_search_tv_name, item.installInfo?.roomName)
                    viewHolder.setText(R.id.bluetooth_search_tv_address, item.installInfo?.masterAddress)
                } else {
                    viewHolder.setText(R.id.bluetooth_search_tv_name, item.lockId)
                    viewHolder.setText(R.id.bluetooth_search_tv_address, "门锁已被他人安装")
                }

            }
        })
    }

    class UninstalledLockDelegate : ItemType<LockBean> {
        override fun getLayoutId(): Int {
            return R.layout.activity_bluetooth_search_item1
        }

        override fun matches(item: LockBean, position: Int): Boolean {
            return !item.isInstalled
        }

        override fun bind(viewHolder: ItemHolder, item: LockBean, position: Int) {
            // Uninstalled rows show their close-lock block only at position 0.
            if (position == 0) {
                viewHolder.setVisible(R.id.bluetooth_search_close_lock_ll, true)
            } else {
                viewHolder.setVisible(R.id.bluetooth_search_close_lock_ll, false)
            }
            viewHolder.setText(R.id.bluetooth_search_tv_name, item.lockId)

            // Throws ClassCastException if that view is not a SignalView.
            val signalView = viewHolder.findViewById(R.id.bluetooth_search_signal_view) as SignalView
            val rssi = item.bluetoothSignal
            // Uses the same bands as CheckableLockViewHolder: -95 lands in -100..-91 and shows 2
            // bars.
            if (rssi in -60..0) {
                signalView.setNumber(5)
            } else if (rssi in -80..-61) {
                signalView.setNumber(4)
            } else if (rssi in -90..-81) {
                signalView.setNumber(3)
            } else if (rssi in -100..-91) {
                signalView.setNumber(2)
            } else {
                signalView.setNumber(1)
            }
            viewHolder.setText(R.id.bluetooth_search_tv_signal, "信号:" + item.bluetoothSignal)
        }
    }
}
