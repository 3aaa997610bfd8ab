/*
 * Describes a Bluetooth fob bound to a lock and turns it into the KeyBean form that other key code
 * uses. Every field is a string that is stored without parsing or checks. toKeyBean is the only
 * logic here.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * A Bluetooth fob bound to a lock.
 */
public class BlueKeyBean implements Serializable {
    private String blueKeyId;
    private String mac;
    private String lockId;
    /** Name the fob advertises when scanned. */
    private String name;
    private String keyId;
    private String authUserId;
    private String startDate;
    private String expireDate;

    public BlueKeyBean() {
    }

    public String getBlueKeyId() {
        return blueKeyId;
    }

    public void setBlueKeyId(String blueKeyId) {
        this.blueKeyId = blueKeyId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getAuthUserId() {
        return authUserId;
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = authUserId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * The key under which the fob is known to the lock: the lock holds the fob as a user whose id
     * is the blueKeyId.
     */
    public KeyBean toKeyBean() {
        // Only lockId, keyId, blueKeyId and authUserId are copied. mac, name, startDate and
        // expireDate are not carried over. openMode, keyType and role stay at 0 in the new
        // KeyBean.
        KeyBean keyBean = new KeyBean();
        keyBean.setLockId(lockId);
        keyBean.setKeyId(keyId);
        // The userId slot takes blueKeyId, not authUserId, so the resulting key names the fob
        // itself as its user.
        keyBean.setUserId(blueKeyId);
        keyBean.setAuthUserId(authUserId);
        return keyBean;
    }
}
