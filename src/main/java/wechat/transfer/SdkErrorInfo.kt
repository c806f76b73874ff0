/*
 * Holds an SDK error code with an optional business type and extra message.
 */
package wechat.transfer

class SdkErrorInfo(
    val errCode: Int,
    val businessType: String?,
    val extMsg: String?,
)
