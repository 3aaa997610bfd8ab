// Stand-in for the Umeng push SDK: a push message, with the fields that the app and the
// stand-in's notification read.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra;
}
