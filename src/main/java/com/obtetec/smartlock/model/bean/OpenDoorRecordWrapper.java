package com.obtetec.smartlock.model.bean;

/**
 * A page of open-door records.
 */
public class OpenDoorRecordWrapper {
    public OpenDoorRecordWrapper() {
    }
}
