// Stand-in for AMap's location client (GPS and vendor positioning service, host): the service cannot be
// reached from here, so each request reports a connection failure.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static boolean privacyShown;
    private static boolean privacyAgreed;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean started;

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) throw new Exception("privacy consent missing");
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) { privacyShown = isContains && isShow; }

    public static void updatePrivacyAgree(Context context, boolean isAgree) { privacyAgreed = isAgree; }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    public void startLocation() {
        started = true;
        main.post(() -> {
            AMapLocationListener l = listener;
            if (!started || l == null) return;
            AMapLocation location = new AMapLocation();
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_CONNECTION;
            location.errorInfo = "positioning service unavailable";
            l.onLocationChanged(location);
        });
    }

    public void stopLocation() { started = false; }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
