// Stand-in for TUICore's TUILogin: logs in to the IM stand-in (V2TIMManager) and tells the listeners.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners hear onConnecting, then onConnectSuccess or onConnectFailed, from V2TIMManager's
 * result. Nothing here calls onKickedOffline or onUserSigExpired, and logout tells no listener,
 * unlike TUICore.
 */
public final class TUILogin {
    private static final List<TUILoginListener> listeners = new CopyOnWriteArrayList<>();
    private static int sdkAppId;

    private TUILogin() {}

    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        TUILogin.sdkAppId = sdkAppId;
        for (TUILoginListener l : listeners) l.onConnecting();
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override public void onSuccess() {
                for (TUILoginListener l : listeners) l.onConnectSuccess();
                if (callback != null) callback.onSuccess();
            }

            @Override public void onError(int code, String desc) {
                for (TUILoginListener l : listeners) l.onConnectFailed(code, desc);
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    public static void logout(TUICallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override public void onSuccess() { if (callback != null) callback.onSuccess(); }

            @Override public void onError(int code, String desc) { if (callback != null) callback.onError(code, desc); }
        });
    }

    public static String getLoginUser() { return V2TIMManager.getInstance().getLoginUser(); }

    public static boolean isUserLogined() {
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    public static int getSdkAppId() { return sdkAppId; }

    public static void addLoginListener(TUILoginListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeLoginListener(TUILoginListener listener) { listeners.remove(listener); }
}
