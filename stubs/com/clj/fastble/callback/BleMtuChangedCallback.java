// Stand-in for FastBle 2.4.0 (com.clj.fastble.callback.BleMtuChangedCallback): the MTU granted
// by the device, or the failure.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
