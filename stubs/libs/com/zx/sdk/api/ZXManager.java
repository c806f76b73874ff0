// Stand-in (HOST) for the ZX device-identity SDK (com.zx.sdk.api), a vendor service with no served
// artifact. Only the members the TrustAds SDK calls. It issues one random identity per install,
// kept in the app's preferences, and answers getZXID/getOpenID with it after init.
package com.zx.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class ZXManager {
    private static volatile Context appContext;

    private ZXManager() {
    }

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void setDebug(boolean enabled) {
        // The stand-in logs nothing, so there is no debug output to switch.
    }

    public static void allowPermissionDialog(boolean allow) {
        // No permission is needed by the stand-in, so there is no dialog to allow.
    }

    public static void getZXID(ZXIDListener listener) {
        if (listener == null) return;
        String[] ids = ids();
        if (ids == null) {
            listener.onFailed(-1, "ZXManager not initialized");
        } else {
            listener.onSuccess(new ZXID(ids[0], ids[1]));
        }
    }

    public static void getOpenID(Callback callback) {
        if (callback == null) return;
        String[] ids = ids();
        if (ids == null) {
            callback.onFailed(-1, "ZXManager not initialized");
        } else {
            callback.onSuccess(ids[1]);
        }
    }

    private static synchronized String[] ids() {
        Context context = appContext;
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences("zx_sdk_identity", Context.MODE_PRIVATE);
        String zxid = prefs.getString("zxid", null);
        String openid = prefs.getString("openid", null);
        if (zxid == null || openid == null) {
            zxid = UUID.randomUUID().toString().replace("-", "");
            openid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("zxid", zxid).putString("openid", openid).apply();
        }
        return new String[]{zxid, openid};
    }
}
