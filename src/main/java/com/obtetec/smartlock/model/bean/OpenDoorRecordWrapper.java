/*
 * Holds one page of open-door records plus a count of all records. totalCount can exceed the list
 * size, so comparing the two shows whether more pages remain. totalCount is boxed and stays null
 * when absent.
 */
package com.obtetec.smartlock.model.bean;

import java.util.List;

/**
 * A page of open-door records, newest first, with the count of all of them.
 */
public class OpenDoorRecordWrapper {
    private List<OpenDoorRecordBean> openDoorRecordList;
    private Integer totalCount;

    public OpenDoorRecordWrapper() {
    }

    public List<OpenDoorRecordBean> getOpenDoorRecordList() {
        return openDoorRecordList;
    }

    public void setOpenDoorRecordList(List<OpenDoorRecordBean> openDoorRecordList) {
        this.openDoorRecordList = openDoorRecordList;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
