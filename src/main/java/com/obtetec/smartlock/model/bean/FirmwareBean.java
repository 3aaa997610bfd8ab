/*
 * Holds one firmware release together with the state of its upload to a lock. version, fileName
 * and fileVersion describe the release. data, dataOffset, fileSize, dataLen and token are working
 * values for the transfer. The bean keeps no link among them, so dataOffset, dataLen and fileSize
 * must be kept consistent with data by whoever sets them.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * A lock firmware release. version, fileName and fileVersion come from the server; the
 * other fields track an upload to the lock.
 */
public class FirmwareBean implements Serializable {
    private String version;
    private String fileName;
    private int fileVersion;
    /**
     * The array is held by reference. setData and getData pass the same array, so a caller that
     * changes it changes the bean.
     */
    private byte[] data;
    private int dataOffset;
    private int fileSize;
    private int dataLen;
    private int token;

    public FirmwareBean() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
