/*
 * Keeps two per-lock flags as plain ints. Values other than 1 or 0 are stored unchecked, and an
 * unset flag reads as 0, which means off.
 */
package com.obtetec.smartlock.model.bean;

/**
 * The current user's settings for one lock: 1 on, 0 off.
 */
public class LockProfileBean {
    private int isShare;
    private int isQuiet;

    public LockProfileBean() {
    }

    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public int getIsQuiet() {
        return isQuiet;
    }

    public void setIsQuiet(int isQuiet) {
        this.isQuiet = isQuiet;
    }
}
