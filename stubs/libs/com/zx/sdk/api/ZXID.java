// Stand-in (HOST) for the ZX device-identity SDK: the identity record returned by ZXManager.getZXID.
package com.zx.sdk.api;

public final class ZXID {
    private final String value;
    private final String openid;

    public ZXID(String value, String openid) {
        this.value = value;
        this.openid = openid;
    }

    public String getValue() {
        return value;
    }

    public String getOpenid() {
        return openid;
    }
}
