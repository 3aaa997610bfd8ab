// Stand-in for the Umeng push SDK: the handler of notification clicks, overridden by the app.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
