/*
 * Carries the details of one app release through plain accessors: version code and name, a
 * description, a file name and size, and a force flag. It implements Serializable, so the whole
 * bean can travel in an Intent extra or a Bundle.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * The latest app release.
 */
public class UpdateInfoBean implements Serializable {
    /**
     * versionCode is a String, so comparing two codes as strings would put "10" before "9". A
     * numeric order needs parsing first.
     */
    private String versionCode;
    private String versionName;
    private String desc;
    private String fileName;
    /** 1 means the update cannot be skipped. */
    private int forceUpdate;
    private long fileSize;

    public UpdateInfoBean() {
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
