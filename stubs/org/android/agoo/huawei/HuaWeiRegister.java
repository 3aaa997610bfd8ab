// Stand-in for the Umeng push Huawei channel (agoo): no Huawei push service here, so it does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
