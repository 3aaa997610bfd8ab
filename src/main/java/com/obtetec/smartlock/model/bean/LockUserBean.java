/*
 * Describes a user record as held in a lock. It is built by KeyBean.toLockUser or filled field by
 * field. toLockUser never sets userNum, userIndex, openCount or enableFlag, so those stay at 0
 * until a caller sets them. role and openMode are bytes of the same width as in KeyBean, and
 * toLockUser copies them unchanged.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * A user as stored in the lock. lockId and keyId say which key it belongs to.
 */
public class LockUserBean implements Serializable {
    private String lockId;
    private String keyId;
    private String userId;
    private int userNum;
    /**
     * A short, held apart from LockBean.userIndex. The two copies are not kept in step.
     */
    private short userIndex;
    private byte role;
    private byte openMode;
    private int openCount;
    /**
     * Text dates. When built by toLockUser they keep KeyBean's yyyy-MM-dd HH:mm:ss form, because
     * the strings are copied as is.
     */
    private String startDate;
    private String expireDate;
    /**
     * A byte with no values defined here. It reads 0 until set.
     */
    private byte enableFlag;

    public LockUserBean() {
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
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

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public short getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(short userIndex) {
        this.userIndex = userIndex;
    }

    public byte getRole() {
        return role;
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public byte getOpenMode() {
        return openMode;
    }

    public void setOpenMode(byte openMode) {
        this.openMode = openMode;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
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

    public byte getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(byte enableFlag) {
        this.enableFlag = enableFlag;
    }
}
