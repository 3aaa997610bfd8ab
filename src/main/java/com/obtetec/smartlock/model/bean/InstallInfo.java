/*
 * Stores the details an installer enters for one lock as Serializable strings, plus a photo and a
 * status flag. The photo is kept in two forms: a path on this device and a server path. Either can
 * be set without the other. deviceStatus is a primitive int, so an absent value reads as 0, not 1.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * House and landlord details that an installer records for a lock.
 */
public class InstallInfo implements Serializable {
    private String projectName;
    private String roomName;
    private String masterAddress;
    private String masterName;
    private String masterPhone;
    /** Path of a photo taken on this device; never filled by the server. */
    private String localImgUrl;
    /** Server-relative path of the uploaded photo. */
    private String installImg;
    /** 1 means the lock must be reset before its info can be edited. */
    private int deviceStatus;

    public InstallInfo() {
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getMasterAddress() {
        return masterAddress;
    }

    public void setMasterAddress(String masterAddress) {
        this.masterAddress = masterAddress;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getMasterPhone() {
        return masterPhone;
    }

    public void setMasterPhone(String masterPhone) {
        this.masterPhone = masterPhone;
    }

    public String getLocalImgUrl() {
        return localImgUrl;
    }

    public void setLocalImgUrl(String localImgUrl) {
        this.localImgUrl = localImgUrl;
    }

    public String getInstallImg() {
        return installImg;
    }

    public void setInstallImg(String installImg) {
        this.installImg = installImg;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Any int is stored unchecked. Only the value 1 has a meaning given in this class.
     */
    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
