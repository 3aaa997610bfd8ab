package com.obtetec.smartlock.model.bean;

/**
 * A page of push messages.
 */
public class PushMsgWrapper {
    public PushMsgWrapper() {
    }
}
