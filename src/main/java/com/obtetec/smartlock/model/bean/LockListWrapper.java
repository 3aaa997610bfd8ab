/*
 * Holds the logged-in user's locks together with the server's version number for that list.
 * version is a boxed Integer that stays null when absent. The list is stored by reference, not
 * copied.
 */
package com.obtetec.smartlock.model.bean;

import java.util.List;

/**
 * The locks of the logged-in user, with the version of that list on the server.
 */
public class LockListWrapper {
    private Integer version;
    private List<LockBean> lockInfoList;

    public LockListWrapper() {
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public List<LockBean> getLockInfoList() {
        return lockInfoList;
    }

    public void setLockInfoList(List<LockBean> lockInfoList) {
        this.lockInfoList = lockInfoList;
    }
}
