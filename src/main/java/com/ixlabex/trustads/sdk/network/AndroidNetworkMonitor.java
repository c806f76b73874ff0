/*
 * Checks device connectivity through the Android ConnectivityManager. It asks for the active
 * network and reads that network's capabilities. It reports availability only when the network
 * offers internet access and, if requireValidated is set, has also been validated. A missing
 * service, network or capability set yields false.
 */
package com.ixlabex.trustads.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * NetworkMonitor 的 Android 实现。
 * <p>
 * 用于判断设备是否联网可用：
 * - 有 active network
 * - 有 INTERNET capability
 * - requireValidated 为 true 时还需有 VALIDATED capability
 */
public final class AndroidNetworkMonitor implements NetworkMonitor {

    private final Context context;
    private final boolean requireValidated;

    public AndroidNetworkMonitor(Context context) {
        // The single-argument constructor requires validation by default.
        this(context, true);
    }

    public AndroidNetworkMonitor(Context context, boolean requireValidated) {
        // Keeps the application context, so the monitor holds no reference to the context object
        // passed in.
        this.context = context.getApplicationContext();
        this.requireValidated = requireValidated;
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        Network network = cm.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        if (capabilities == null) return false;
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false;
        }
        return !requireValidated || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
