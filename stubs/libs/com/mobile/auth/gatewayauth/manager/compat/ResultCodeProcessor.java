// Stand-in for the carrier one-tap login SDK's result-code processor type (host).
package com.mobile.auth.gatewayauth.manager.compat;

public interface ResultCodeProcessor {
    String convertCode(String code);
}
