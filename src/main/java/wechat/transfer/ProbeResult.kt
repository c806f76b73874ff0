package wechat.transfer

/**
 * One WeChat authorization answer: its error code, the state it echoes and the authorization code.
 */
data class ProbeResult(
    val errCode: Int,
    val transaction: String?,
    val code: String?,
)
