// Stand-in for the Umeng share SDK (PlatformConfig): the platform keys are taken; nothing uses them.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
