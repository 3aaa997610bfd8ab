/*
 * Groups one lock's ordinary keys and Bluetooth fobs into two separate lists with two counts. All
 * four are independent fields. Nothing here ties keyCount or totalCount to the sizes of the lists.
 * The counts are boxed Integers, so absent values stay null, not 0.
 */
package com.obtetec.smartlock.model.bean;

import java.util.List;

/**
 * The keys of one lock.
 */
public class KeyListWrapper {
    private List<KeyWrapper> keyWrapperList;
    private List<BlueKeyWrapper> blueKeyWrapperList;
    /**
     * Set apart from the lists. Read this value as given rather than comparing it with a list
     * size.
     */
    private Integer keyCount;
    private Integer totalCount;

    public KeyListWrapper() {
    }

    public List<KeyWrapper> getKeyWrapperList() {
        return keyWrapperList;
    }

    public void setKeyWrapperList(List<KeyWrapper> keyWrapperList) {
        this.keyWrapperList = keyWrapperList;
    }

    public List<BlueKeyWrapper> getBlueKeyWrapperList() {
        return blueKeyWrapperList;
    }

    public void setBlueKeyWrapperList(List<BlueKeyWrapper> blueKeyWrapperList) {
        this.blueKeyWrapperList = blueKeyWrapperList;
    }

    public Integer getKeyCount() {
        return keyCount;
    }

    public void setKeyCount(Integer keyCount) {
        this.keyCount = keyCount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
