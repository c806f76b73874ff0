// Stand-in for the carrier one-tap login SDK's token result (host), read from its JSON form.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;
    private String vendorName;
    private String carrierFailedResultData;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public String getToken() { return token; }
    public String getVendorName() { return vendorName; }
    public String getCarrierFailedResultData() { return carrierFailedResultData; }

    public static TokenRet fromJson(String json) {
        if (json == null) return null;
        try {
            JSONObject o = new JSONObject(json);
            TokenRet r = new TokenRet();
            r.code = o.optString("code", null);
            r.msg = o.optString("msg", null);
            r.token = o.optString("token", null);
            r.vendorName = o.optString("vendorName", null);
            r.carrierFailedResultData = o.optString("carrierFailedResultData", null);
            return r;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code).put("msg", msg).put("token", token).put("vendorName", vendorName);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

}
