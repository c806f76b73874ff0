/*
 * Reports the network as available on every call, without checking anything.
 */
package com.ixlabex.trustads.sdk.network;

/**
 * 永远认为有网。
 */
public final class AlwaysAvailableNetworkMonitor implements NetworkMonitor {
    @Override
    public boolean isNetworkAvailable() {
        return true;
    }
}
