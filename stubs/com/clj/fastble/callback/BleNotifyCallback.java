// Stand-in for FastBle 2.4.0 (com.clj.fastble.callback.BleNotifyCallback): the subscription result
// and every notification of one characteristic.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
