/*
 * Gathers all the app keeps for one lock into a single Serializable object. That covers identity
 * and room from the server, scan results, install details, and the values a Bluetooth command
 * reads or sends. The single-object slots (keyBean, passwordBean, rfCardBean, firmwareBean,
 * blueKeyBean, lockUser) each hold one value at a time, so setting a slot replaces what the last
 * command left. Nothing is validated or copied: the getters return the stored references, lists
 * included.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A lock: what the server knows of it, what a scan found, and what the last Bluetooth
 * command read from it or needs to send to it.
 */
public class LockBean implements Serializable {
    /**
     * lockId and mac are independent strings. Either may be null while the other is set, since
     * nothing here links them.
     */
    private String lockId;
    private String mac;
    /**
     * Primitive ints, so an unset deviceType or userType reads as 0. That is none of the userType
     * values 1 to 4.
     */
    private int deviceType;
    /** The current user's relation to the lock: 1 landlord, 2 agent, 3 tenant, 4 guest. */
    private int userType;
    private String roomName;
    private String roomAddress;
    /** Battery percentage as text. */
    private String electricity;
    /** RSSI from the last scan. */
    private int bluetoothSignal;
    /**
     * A primitive boolean, so a bean never told its install state reads as not installed.
     */
    private boolean installed;
    /**
     * Not linked to installed. The flag can be true while installInfo is null, or the reverse.
     */
    private InstallInfo installInfo;
    /**
     * Each slot holds one object. A new command that sets the same slot overwrites the earlier
     * value, so read a slot's result before the next command of that kind replaces it.
     */
    private KeyBean keyBean;
    private PasswordBean passwordBean;
    private RFCardBean rfCardBean;
    /**
     * Holds the firmware together with its upload progress fields. The transfer state therefore
     * travels with the lock it targets.
     */
    private FirmwareBean firmwareBean;
    private BlueKeyBean blueKeyBean;
    /**
     * Same type that KeyBean.toLockUser produces. It starts null.
     */
    private LockUserBean lockUser;
    /**
     * A short, like LockUserBean.userIndex, but a separate copy. Setting one does not update the
     * other.
     */
    private short userIndex;
    /**
     * A byte with no values defined here. It reads 0 until set.
     */
    private byte muteFlag;
    /**
     * All three lists are stored as given, not copied. Changing a returned list changes the bean.
     * Each list is null until set.
     */
    private List<OpenDoorRecordBean> openDoorRecordList;
    private List<PasswordBean> passwordBeanList;
    private List<RFCardBean> rfCardList;
    private String softVersion;
    /**
     * Boxed, so it stays null until set, unlike the int counts below, which read 0. It is separate
     * from the text field electricity, and nothing keeps the two in step.
     */
    private Byte power;
    /**
     * nbStat, nbSignal, nbIMEI, nbIMSI, nbIp and nbPort are stored without parsing. nbPort is
     * text, so a caller that needs a number must parse it.
     */
    private int nbStat;
    private int nbSignal;
    private String nbIMEI;
    private String nbIMSI;
    /**
     * Independent ints, each 0 until set. None is computed from the lists above, so a count such
     * as pwdCount can differ from the size of passwordBeanList.
     */
    private int appUserCount;
    private int blackListCount;
    private int bleKeyCount;
    private int remainCount;
    private int notUploadCount;
    private int pwdCount;
    private int fingerprintCount;
    private int lockTime;
    private String nbIp;
    private String nbPort;

    public LockBean() {
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        this.roomAddress = roomAddress;
    }

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    public int getBluetoothSignal() {
        return bluetoothSignal;
    }

    /**
     * Stores the value as given. An unset field reads 0, which is also a possible reading, so 0
     * alone does not show whether a scan ever set it.
     */
    public void setBluetoothSignal(int bluetoothSignal) {
        this.bluetoothSignal = bluetoothSignal;
    }

    public boolean getInstalled() {
        return installed;
    }

    /**
     * Same as getInstalled(); Kotlin callers read it as isInstalled and write it as installed.
     */
    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public InstallInfo getInstallInfo() {
        return installInfo;
    }

    public void setInstallInfo(InstallInfo installInfo) {
        this.installInfo = installInfo;
    }

    public KeyBean getKeyBean() {
        return keyBean;
    }

    public void setKeyBean(KeyBean keyBean) {
        this.keyBean = keyBean;
    }

    public PasswordBean getPasswordBean() {
        return passwordBean;
    }

    public void setPasswordBean(PasswordBean passwordBean) {
        this.passwordBean = passwordBean;
    }

    public RFCardBean getRfCardBean() {
        return rfCardBean;
    }

    public void setRfCardBean(RFCardBean rfCardBean) {
        this.rfCardBean = rfCardBean;
    }

    public FirmwareBean getFirmwareBean() {
        return firmwareBean;
    }

    public void setFirmwareBean(FirmwareBean firmwareBean) {
        this.firmwareBean = firmwareBean;
    }

    public BlueKeyBean getBlueKeyBean() {
        return blueKeyBean;
    }

    public void setBlueKeyBean(BlueKeyBean blueKeyBean) {
        this.blueKeyBean = blueKeyBean;
    }

    public LockUserBean getLockUser() {
        return lockUser;
    }

    public void setLockUser(LockUserBean lockUser) {
        this.lockUser = lockUser;
    }

    public short getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(short userIndex) {
        this.userIndex = userIndex;
    }

    public byte getMuteFlag() {
        return muteFlag;
    }

    public void setMuteFlag(byte muteFlag) {
        this.muteFlag = muteFlag;
    }

    public List<OpenDoorRecordBean> getOpenDoorRecordList() {
        return openDoorRecordList;
    }

    public void setOpenDoorRecordList(List<OpenDoorRecordBean> openDoorRecordList) {
        this.openDoorRecordList = openDoorRecordList;
    }

    public List<PasswordBean> getPasswordBeanList() {
        return passwordBeanList;
    }

    public void setPasswordBeanList(List<PasswordBean> passwordBeanList) {
        this.passwordBeanList = passwordBeanList;
    }

    public List<RFCardBean> getRfCardList() {
        return rfCardList;
    }

    public void setRfCardList(List<RFCardBean> rfCardList) {
        this.rfCardList = rfCardList;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public Byte getPower() {
        return power;
    }

    public void setPower(Byte power) {
        this.power = power;
    }

    public int getNbStat() {
        return nbStat;
    }

    public void setNbStat(int nbStat) {
        this.nbStat = nbStat;
    }

    public int getNbSignal() {
        return nbSignal;
    }

    public void setNbSignal(int nbSignal) {
        this.nbSignal = nbSignal;
    }

    public String getNbIMEI() {
        return nbIMEI;
    }

    public void setNbIMEI(String nbIMEI) {
        this.nbIMEI = nbIMEI;
    }

    public String getNbIMSI() {
        return nbIMSI;
    }

    public void setNbIMSI(String nbIMSI) {
        this.nbIMSI = nbIMSI;
    }

    public int getAppUserCount() {
        return appUserCount;
    }

    public void setAppUserCount(int appUserCount) {
        this.appUserCount = appUserCount;
    }

    public int getBlackListCount() {
        return blackListCount;
    }

    public void setBlackListCount(int blackListCount) {
        this.blackListCount = blackListCount;
    }

    public int getBleKeyCount() {
        return bleKeyCount;
    }

    public void setBleKeyCount(int bleKeyCount) {
        this.bleKeyCount = bleKeyCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getNotUploadCount() {
        return notUploadCount;
    }

    public void setNotUploadCount(int notUploadCount) {
        this.notUploadCount = notUploadCount;
    }

    public int getPwdCount() {
        return pwdCount;
    }

    public void setPwdCount(int pwdCount) {
        this.pwdCount = pwdCount;
    }

    public int getFingerprintCount() {
        return fingerprintCount;
    }

    public void setFingerprintCount(int fingerprintCount) {
        this.fingerprintCount = fingerprintCount;
    }

    public int getLockTime() {
        return lockTime;
    }

    public void setLockTime(int lockTime) {
        this.lockTime = lockTime;
    }

    public String getNbIp() {
        return nbIp;
    }

    public void setNbIp(String nbIp) {
        this.nbIp = nbIp;
    }

    public String getNbPort() {
        return nbPort;
    }

    public void setNbPort(String nbPort) {
        this.nbPort = nbPort;
    }
}
