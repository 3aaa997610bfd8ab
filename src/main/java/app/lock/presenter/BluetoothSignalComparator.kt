/*
 * Orders locks by descending bluetoothSignal, so an rssi of -40 sorts before -70.
 */
package app.lock.presenter

import com.obtetec.smartlock.model.bean.LockBean
import kotlin.comparisons.compareValues

class BluetoothSignalComparator : Comparator<LockBean> {
    override fun compare(a: LockBean, b: LockBean): Int = compareValues(b.bluetoothSignal, a.bluetoothSignal)
}
