// Stand-in for the captcha SDK (vendor anti-bot service in a WebView, host): the service cannot be reached
// from here, so verification reports a failure through the failure listener.
package com.alicom.gtcaptcha4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Pair;

public class AlicomCaptcha4Client {
    public static final String CODE_SERVICE_UNAVAILABLE = "-1";

    public interface OnSuccessListener {
        void onSuccess(boolean succeeded, String result);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    private boolean logEnable;
    private boolean destroyed;

    private AlicomCaptcha4Client() {}

    public static AlicomCaptcha4Client getClient(Context context) { return new AlicomCaptcha4Client(); }

    /** Whether this device has a WebView the captcha can run in, and why not. */
    public static Pair<Boolean, String> isSupportWebView(Context context) { return new Pair<>(true, ""); }

    public AlicomCaptcha4Client init(String appId, AlicomCaptcha4Config config) { return this; }

    public AlicomCaptcha4Client addOnSuccessListener(OnSuccessListener listener) { successListener = listener; return this; }

    public AlicomCaptcha4Client addOnFailureListener(OnFailureListener listener) { failureListener = listener; return this; }

    public void setLogEnable(boolean enable) { logEnable = enable; }

    public void verifyWithCaptcha() {
        OnFailureListener l = failureListener;
        if (l != null) {
            main.post(() -> {
                if (!destroyed) l.onFailure("{\"code\":\"" + CODE_SERVICE_UNAVAILABLE + "\",\"msg\":\"captcha service unavailable\"}");
            });
        }
    }

    public void cancel() {}

    public void destroy() {
        destroyed = true;
        successListener = null;
        failureListener = null;
    }
}
