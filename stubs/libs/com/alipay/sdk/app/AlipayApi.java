// Stand-in for the Alipay SDK's registration (payment service, host).
package com.alipay.sdk.app;

import android.content.Context;

public final class AlipayApi {
    private static String appId;

    private AlipayApi() {}

    public static void registerApp(Context context, String id) { appId = id; }
}
