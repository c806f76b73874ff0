// Stand-in for TIMPush (vendor push service): settings are kept and registration is accepted; no vendor push arrives.
package com.tencent.qcloud.tim.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Register, unregister and every experimental call report success with null on the main looper,
 * and no listener is ever called; TIMPush registers with a vendor channel and delivers pushes.
 */
public final class TIMPushManager {
    private static final TIMPushManager INSTANCE = new TIMPushManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TIMPushListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;
    private boolean disableForegroundNotification;

    private TIMPushManager() {}

    public static TIMPushManager getInstance() { return INSTANCE; }

    public void registerPush(Context context, int sdkAppId, String appKey, TIMPushCallback<Object> callback) {
        registered = true;
        if (callback != null) main.post(() -> callback.onSuccess(null));
    }

    public void unRegisterPush(TIMPushCallback<Object> callback) {
        registered = false;
        if (callback != null) main.post(() -> callback.onSuccess(null));
    }

    public void addPushListener(TIMPushListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removePushListener(TIMPushListener listener) { listeners.remove(listener); }

    public void disablePostNotificationInForeground(boolean disable) { disableForegroundNotification = disable; }

    public void callExperimentalAPI(String api, Object param, TIMPushCallback<Object> callback) {
        if (callback != null) main.post(() -> callback.onSuccess(null));
    }
}
