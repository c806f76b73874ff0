// Stand-in for the Aliyun live pusher's SDK registration (licensed, host): this host has no licence, so the
// registration is refused and the listener hears a failed licence check on the main thread.
package com.alivc.live.pusher;

import android.os.Handler;
import android.os.Looper;

public final class AlivcLiveBase {
    private static volatile AlivcLiveBaseListener listener;

    private AlivcLiveBase() {}

    public static void setListener(AlivcLiveBaseListener l) { listener = l; }

    public static void registerSDK() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AlivcLiveBaseListener l = listener;
            if (l != null) {
                l.onLicenceCheck(AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode.AlivcLiveLicenseCheckResultCodeInvalid,
                        "no licence on this host");
            }
        });
    }
}
