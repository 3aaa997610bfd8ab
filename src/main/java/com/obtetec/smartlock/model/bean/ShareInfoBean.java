/*
 * Holds one share payload: a link, a title, a body text, an image path and a platform code, read
 * and written through plain getters and setters that do no checks. A new bean has null strings and
 * shareType 0, so a bean whose type was never set targets the first code listed on that field.
 */
package com.obtetec.smartlock.model.bean;

/**
 * What to share about the app, and where.
 */
public class ShareInfoBean {
    private String link;
    private String title;
    private String content;
    /** Server-relative path. */
    private String imageUrl;
    /** 0 WeChat, 1 WeChat moments, 2 QQ, 3 Sina. */
    private int shareType;

    public ShareInfoBean() {
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
