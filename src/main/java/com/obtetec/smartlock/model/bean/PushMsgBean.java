/*
 * A push message as title and text, stored without checks. Both are null until set.
 */
package com.obtetec.smartlock.model.bean;

/**
 * A push message.
 */
public class PushMsgBean {
    private String title;
    private String text;

    public PushMsgBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
