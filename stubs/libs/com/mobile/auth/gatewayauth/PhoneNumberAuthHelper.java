// Stand-in for the carrier one-tap login SDK (SIM/carrier sign-in, host): this device has no SIM, so every
// environment check and token request fails with "no SIM card" and the app's own login runs instead.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    /** Logging switch of the SDK. */
    public static class PnsReporter {
        private boolean loggerEnable;

        public void setLoggerEnable(boolean enable) { loggerEnable = enable; }
    }

    private static PhoneNumberAuthHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private AuthUIConfig uiConfig;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIControlClickListener uiClickListener;
    private boolean protocolChecked;

    private PhoneNumberAuthHelper() {}

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) { this.listener = listener; }

    public PnsReporter getReporter() { return reporter; }

    /**
     * The key is discarded here, unlike the SDK, which needs it set before it can run its checks.
     */
    public void setAuthSDKInfo(String secret) {}

    public void checkEnvAvailable(int type) { declineNoSim(); }

    public void getLoginToken(Context context, int timeout) { declineNoSim(); }

    /**
     * This stub never opens a login page, so quitLoginPage and the page settings that follow do
     * nothing, whereas in the SDK they close or adjust the authorization page.
     */
    public void quitLoginPage() {}

    public void hideLoginLoading() {}

    public void keepAuthPageLandscapeFullSreen(boolean keep) {}

    public void setAuthPageUseDayLight(boolean useDayLight) {}

    public void userControlAuthPageCancel() {}

    public void keepAllPageHideNavigationBar() {}

    public void expandAuthPageCheckedScope(boolean expand) {}

    public void setAuthUIConfig(AuthUIConfig config) { uiConfig = config; }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) { xmlConfig = config; }

    public void removeAuthRegisterXmlConfig() { xmlConfig = null; }

    public void removeAuthRegisterViewConfig() {}

    public void setUIClickListener(AuthUIControlClickListener listener) { uiClickListener = listener; }

    public void setProtocolChecked(boolean checked) { protocolChecked = checked; }

    /** No SIM: no carrier. */
    public String getCurrentCarrierName() { return ""; }

    private void declineNoSim() {
        TokenResultListener l = listener;
        if (l == null) return;
        String json;
        try {
            json = new JSONObject().put("code", ResultCode.CODE_ERROR_NO_SIM_FAIL).put("msg", ResultCode.MSG_ERROR_NO_SIM_FAIL).toString();
        } catch (JSONException e) {
            json = "{\"code\":\"" + ResultCode.CODE_ERROR_NO_SIM_FAIL + "\"}";
        }
        String result = json;
        main.post(() -> l.onTokenFailed(result));
    }
}
