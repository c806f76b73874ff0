package com.ixlabex.trustads.sdk.privacy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.ixlabex.trustads.sdk.adapter.api.DeviceInfo;
import com.ixlabex.trustads.sdk.api.AdRequest;

/**
 * Describes this device for an ad request: Android, its SDK level, the request's IP address (the
 * host may supply one), the network type, brand, model and the app's package name.
 */
public final class DeviceInfoCollector {

    public DeviceInfo collect(Context context, AdRequest request) {
        String ip = request == null ? null : request.getIpAddress();
        return new DeviceInfo(DeviceInfo.OS_ANDROID, Build.VERSION.SDK_INT, ip, networkType(context),
                Build.BRAND, Build.MODEL, context == null ? null : context.getPackageName());
    }

    private static int networkType(Context context) {
        try {
            ConnectivityManager cm = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm == null || cm.getActiveNetwork() == null ? null
                    : cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return DeviceInfo.NETWORK_UNKNOWN;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return DeviceInfo.NETWORK_WIFI;
            }
            // The cellular generation needs READ_PHONE_STATE, which the SDK does not ask for.
            return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    ? DeviceInfo.NETWORK_4G : DeviceInfo.NETWORK_UNKNOWN;
        } catch (Throwable ignored) {
            return DeviceInfo.NETWORK_UNKNOWN;
        }
    }
}
