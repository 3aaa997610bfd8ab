// Stand-in for FreeReflection (me.weishu.reflection): this host applies no hidden-API restriction,
// so there is nothing to unseal; returns 0 (success) as the library does.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {

    public static int unseal(Context context) {
        return 0;
    }
}
