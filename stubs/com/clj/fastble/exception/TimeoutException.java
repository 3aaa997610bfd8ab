// Stand-in for FastBle 2.4.0 (com.clj.fastble.exception.TimeoutException): the device did not
// answer in time, e.g. a connect to a device out of range.
package com.clj.fastble.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }
}
