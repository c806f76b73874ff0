// Stand-in (HOST) for the ZX device-identity SDK: the answer to ZXManager.getOpenID.
package com.zx.sdk.api;

public interface Callback {
    void onSuccess(String openId);

    void onFailed(int code, String message);
}
