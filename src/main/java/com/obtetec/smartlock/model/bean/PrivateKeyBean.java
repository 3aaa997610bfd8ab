/*
 * Holds a lock's communication key and signing key as strings next to its lockId. signKey is hex
 * text, so callers must decode it to bytes. Nothing here checks its length or format.
 */
package com.obtetec.smartlock.model.bean;

/**
 * The keys a lock hands out for talking to it.
 */
public class PrivateKeyBean {
    private String lockId;
    private String commKey;
    /** Hex string. */
    private String signKey;

    public PrivateKeyBean() {
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getCommKey() {
        return commKey;
    }

    public void setCommKey(String commKey) {
        this.commKey = commKey;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }
}
