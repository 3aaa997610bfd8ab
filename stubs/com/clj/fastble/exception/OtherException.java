// Stand-in for FastBle 2.4.0 (com.clj.fastble.exception.OtherException): a failure described in
// words, such as a device that is not connected.
package com.clj.fastble.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }
}
