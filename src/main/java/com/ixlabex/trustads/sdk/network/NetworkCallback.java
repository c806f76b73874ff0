package com.ixlabex.trustads.sdk.network;

/**
 * 网络请求回调。
 * <p>
 * 约定：
 * - onSuccess/onFailure 必须且只能回调一次。
 * - 回调线程不保证主线程；如果你要更新 UI，请自行切到主线程。
 */
public interface NetworkCallback {
    /**
     * HttpUrlConnectionNetworkClient delivers 4xx/5xx responses here, not to onFailure.
     */
    void onSuccess(NetworkResponse response);
    void onFailure(Throwable error);
}
