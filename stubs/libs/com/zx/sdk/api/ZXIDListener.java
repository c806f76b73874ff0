// Stand-in (HOST) for the ZX device-identity SDK: the answer to ZXManager.getZXID.
package com.zx.sdk.api;

public interface ZXIDListener {
    void onSuccess(ZXID id);

    void onFailed(int code, String message);
}
