/*
 * Describes one key that lets a user open a lock. It can turn itself into the LockUserBean that
 * the lock keeps once the key is added. openMode, keyType and role are bytes that start at 0. The
 * dates are text, so comparing or ordering them needs parsing by the caller.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * A key that lets a user open one lock. userId and authUserId are phone numbers.
 */
public class KeyBean implements Serializable {
    private String keyId;
    private String userId;
    private String authUserId;
    private String lockId;
    /** 2 keypad password, 3 phone over Bluetooth, 4 Bluetooth fob. */
    private byte openMode;
    /**
     * keyType and role have no values defined in this class, and nothing checks what is stored.
     * role is copied as is into LockUserBean by toLockUser.
     */
    private byte keyType;
    private byte role;
    /**
     * Kept as plain text. No length or digit format is enforced here.
     */
    private String password;
    /** yyyy-MM-dd HH:mm:ss */
    private String startDate;
    /** yyyy-MM-dd HH:mm:ss */
    private String expireDate;

    public KeyBean() {
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthUserId() {
        return authUserId;
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = authUserId;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public byte getOpenMode() {
        return openMode;
    }

    public void setOpenMode(byte openMode) {
        this.openMode = openMode;
    }

    public byte getKeyType() {
        return keyType;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public byte getRole() {
        return role;
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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
     * The lock user that this key becomes once it has been added to the lock.
     */
    public LockUserBean toLockUser() {
        // Copies lockId, keyId, userId, role, openMode and both dates. authUserId, password and
        // keyType are not carried over. userNum, userIndex, openCount and enableFlag stay at 0 in
        // the new LockUserBean until a caller sets them.
        LockUserBean lockUser = new LockUserBean();
        lockUser.setLockId(lockId);
        lockUser.setKeyId(keyId);
        lockUser.setUserId(userId);
        lockUser.setRole(role);
        lockUser.setOpenMode(openMode);
        lockUser.setStartDate(startDate);
        lockUser.setExpireDate(expireDate);
        return lockUser;
    }
}
