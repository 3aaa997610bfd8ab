// Stand-in for FastBle 2.4.0 (com.clj.fastble.callback.BleWriteCallback): one report per written
// packet, or the failure.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
