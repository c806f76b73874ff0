// Stand-in for the face verification SDK (camera and vendor service, host): no verification can be done here,
// so verify() answers "cancelled by the user" (code 1003), never a pass.
package com.alipay.face.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ZIMFacade {
    public static final int CODE_USER_CANCELLED = 1003;

    ZIMFacade() {}

    public static void install(Context context) {}

    /** The device description the server's certify request takes. */
    public static String getMetaInfos(Context context) {
        try {
            return new JSONObject()
                    .put("deviceType", "android")
                    .put("model", Build.MODEL)
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("appName", context.getPackageName())
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Null: the settings were taken. */
    public String setCustomUIConfig(int type, String config) { return null; }

    public void verify(String certifyId, boolean useMsgBox, Map<String, String> extParams, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        response.code = CODE_USER_CANCELLED;
        response.reason = "face verification is not available";
        new Handler(Looper.getMainLooper()).post(() -> callback.response(response));
    }

    public void release() {}
}
