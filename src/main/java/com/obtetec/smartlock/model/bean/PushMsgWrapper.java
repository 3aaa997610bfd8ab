/*
 * Holds one page of push messages plus a count of all messages. totalCount is boxed and can exceed
 * the list size.
 */
package com.obtetec.smartlock.model.bean;

import java.util.List;

/**
 * A page of push messages, with the count of all of them.
 */
public class PushMsgWrapper {
    private List<PushMsgBean> pushMsgList;
    private Integer totalCount;

    public PushMsgWrapper() {
    }

    public List<PushMsgBean> getPushMsgList() {
        return pushMsgList;
    }

    public void setPushMsgList(List<PushMsgBean> pushMsgList) {
        this.pushMsgList = pushMsgList;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
