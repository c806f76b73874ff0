// Stand-in for AMap's location client (GPS and vendor positioning service, host): the vendor service cannot be
// reached from here, so a request answers the device's last known position (Android's LocationManager, where the
// app may read it) with its place from Android's Geocoder; without one it reports a connection failure.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static boolean privacyShown;
    private static boolean privacyAgreed;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean started;

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) throw new Exception("privacy consent missing");
        this.context = context.getApplicationContext();
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) { privacyShown = isContains && isShow; }

    public static void updatePrivacyAgree(Context context, boolean isAgree) { privacyAgreed = isAgree; }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    /**
     * The stored option is never read: each call posts one answer, whatever the once-location
     * setting, while AMap keeps reporting at intervals until stopLocation when once-location is
     * off.
     */
    public void startLocation() {
        started = true;
        main.post(() -> {
            AMapLocationListener l = listener;
            if (!started || l == null) return;
            AMapLocation location = new AMapLocation();
            android.location.Location known = lastKnown();
            if (known == null) {
                location.errorCode = AMapLocation.ERROR_CODE_FAILURE_CONNECTION;
                location.errorInfo = "positioning service unavailable";
            } else {
                location.errorCode = AMapLocation.LOCATION_SUCCESS;
                // These are Android's raw WGS-84 coordinates, whereas AMap reports GCJ-02
                // coordinates for fixes in mainland China.
                location.latitude = known.getLatitude();
                location.longitude = known.getLongitude();
                try {
                    java.util.List<android.location.Address> found =
                            new android.location.Geocoder(context).getFromLocation(known.getLatitude(), known.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        location.province = found.get(0).getAdminArea();
                        location.city = found.get(0).getLocality();
                        location.district = found.get(0).getSubLocality();
                    }
                } catch (java.io.IOException e) {
                    location.errorInfo = e.getMessage();
                }
            }
            l.onLocationChanged(location);
        });
    }

    private android.location.Location lastKnown() {
        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        for (String provider : manager.getProviders(true)) {
            android.location.Location known = manager.getLastKnownLocation(provider);
            if (known != null) return known;
        }
        return null;
    }

    public void stopLocation() { started = false; }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
