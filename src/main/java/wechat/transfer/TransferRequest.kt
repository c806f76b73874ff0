package wechat.transfer

/**
 * 一次商家转账授权请求。
 */
class TransferRequest(
    val mchId: String,
    val appId: String,
    val packageInfo: String,
)
