package com.ixlabex.trustads.sdk.network;

/**
 * 网络状态监听。
 */
public interface NetworkMonitor {

    /**
     * 返回当前网络是否可用。
     *
     * @return true 表示可用
     */
    boolean isNetworkAvailable();
}
