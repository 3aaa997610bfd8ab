package com.obtetec.smartlock.model.bean;

/**
 * The current user's settings for one lock.
 */
public class LockProfileBean {
    public LockProfileBean() {
    }
}
