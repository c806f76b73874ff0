package app.model

import com.google.gson.annotations.SerializedName

/**
 * 待付款状态模型
 */
data class PendingShowPushPayment(
    @SerializedName("productId")
    val productId: Long,
    @SerializedName("channelId")
    val channelId: Long,
    @SerializedName("requestNo")
    val requestNo: String,
    @SerializedName("orderNo")
    val orderNo: String,
    @SerializedName("productName")
    val productName: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("platform")
    val platform: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("hasPendingStatus")
    val hasPendingStatus: Boolean,
    @SerializedName("paymentClicked")
    val paymentClicked: Boolean,
    @SerializedName("sdkPaymentAttempted")
    val sdkPaymentAttempted: Boolean,
    @SerializedName("sdkPaymentSucceeded")
    val sdkPaymentSucceeded: Boolean
)
