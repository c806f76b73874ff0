// Stand-in for UGCKit (Tencent short-video UI module over the licensed native editor, host): its entry point.
package com.tencent.qcloud.ugckit;

import android.content.Context;

public final class UGCKit {
    private static Context appContext;

    private UGCKit() {}

    public static void init(Context context) { appContext = context.getApplicationContext(); }

    public static Context getAppContext() { return appContext; }
}
