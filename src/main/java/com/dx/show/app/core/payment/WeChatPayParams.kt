/*
 * Holds WeChat Pay order fields parsed by Gson from a server response and turns them into the
 * WeChat SDK's PayReq. Each field accepts several spellings of its key, and toPayReq fills in a
 * default app id when the response lacks one.
 */
package com.dx.show.app.core.payment

import com.google.gson.annotations.SerializedName
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * Gson accepts any alternate key when parsing, but writes only the primary name. A field whose key
 * is absent stays null until toPayReq runs.
 */
data class WeChatPayParams(
    @SerializedName("appId", alternate = ["appid", "appID", "app_id"]) val appId: String? = null,
    @SerializedName("partnerId", alternate = ["partnerid", "partner_id", "mchId", "mchid", "mch_id"]) val partnerId: String? = null,
    @SerializedName("prepayId", alternate = ["prepayid", "prepay_id"]) val prepayId: String? = null,
    @SerializedName("package", alternate = ["packageValue", "packageStr"]) val packageValue: String? = null,
    @SerializedName("nonceStr", alternate = ["noncestr", "nonce_str"]) val nonceStr: String? = null,
    @SerializedName("timeStamp", alternate = ["timestamp", "time_stamp"]) val timeStamp: String? = null,
    @SerializedName("sign", alternate = ["paySign", "paysign", "signature"]) val sign: String? = null,
    @SerializedName("signType", alternate = ["signtype", "sign_type"]) val signType: String? = null,
    @SerializedName("extData", alternate = ["extdata", "ext_data"]) val extData: String? = null,
) {

    /**
     * Every field goes through trimOrEmpty before it is copied onto the request.
     */
    fun toPayReq(defaultAppId: String): PayReq {
        return PayReq().apply {
            // Only appId has a fallback. When the value from trimOrEmpty is blank, defaultAppId is
            // used instead.
            this.appId = this@WeChatPayParams.appId.trimOrEmpty().ifBlank { defaultAppId }
            this.partnerId = this@WeChatPayParams.partnerId.trimOrEmpty()
            this.prepayId = this@WeChatPayParams.prepayId.trimOrEmpty()
            this.packageValue = this@WeChatPayParams.packageValue.trimOrEmpty()
            this.nonceStr = this@WeChatPayParams.nonceStr.trimOrEmpty()
            this.timeStamp = this@WeChatPayParams.timeStamp.trimOrEmpty()
            this.sign = this@WeChatPayParams.sign.trimOrEmpty()
            this.signType = this@WeChatPayParams.signType.trimOrEmpty()
            this.extData = this@WeChatPayParams.extData.trimOrEmpty()
        }
    }
}
