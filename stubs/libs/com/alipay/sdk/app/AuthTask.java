// Stand-in for the Alipay SDK's account authorisation (sign-in service, host): answered as "user cancelled".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {}

    public Map<String, String> authV2(String authInfo, boolean showLoading) { return PayTask.cancelled(); }
}
