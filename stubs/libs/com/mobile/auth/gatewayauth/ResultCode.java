// Stand-in for the carrier one-tap login SDK's result codes (host).
package com.mobile.auth.gatewayauth;

public final class ResultCode {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_ERROR_NO_SIM_FAIL = "600007";
    public static final String MSG_ERROR_NO_SIM_FAIL = "no SIM card";

    private ResultCode() {}
}
