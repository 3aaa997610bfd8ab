// Stand-in for FastBle 2.4.0 (com.clj.fastble.exception.BleException): the failure handed to the
// callbacks.
package com.clj.fastble.exception;

/**
 * Lacks the getCode and setters that FastBle's class offers.
 */
public abstract class BleException {
    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
