// Stand-in for the Umeng push Xiaomi channel (agoo): no Xiaomi push service here, so it does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
