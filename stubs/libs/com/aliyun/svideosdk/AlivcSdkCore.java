// Stand-in for the Aliyun short-video SDK's licence registration (licensed, host): this host has no licence, so
// every registration is refused through the callback, on a worker thread.
package com.aliyun.svideosdk;

import android.content.Context;

import com.aliyun.svideosdk.common.AlivcSdkConfig;
import com.aliyun.svideosdk.license.ILicenseNativeInitCallback;

public final class AlivcSdkCore {
    public static final int ERROR_LICENSE_INVALID = -10001;

    private AlivcSdkCore() {}

    public static void registerAsync(Context context, AlivcSdkConfig config, ILicenseNativeInitCallback callback) {
        new Thread(() -> callback.onError(ERROR_LICENSE_INVALID, "no licence on this host"), "AlivcSdkCore-license").start();
    }
}
