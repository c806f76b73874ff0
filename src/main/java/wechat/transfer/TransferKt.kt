/*
 * Sends a merchant transfer through a caller-supplied function, then waits on a flow of SDK
 * receipts for the matching receipt and maps it to a ConfirmResult. buildQueryString checks the
 * request fields and URL-encodes them into a query. toTransferStatus turns a receipt's error code
 * and extMsg JSON into a status, and awaitTransferResult applies it to the first matching receipt.
 */
package wechat.transfer

import app.logging.CrashLogger
import com.google.gson.JsonParser
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 将 SDK 回调收敛为场景结果。
 *
 * 只接受 businessType 为 `requestMerchantTransfer` 的回执；timeoutMillis 为空时不设超时。
 */
suspend fun awaitTransferResult(
    flow: Flow<SdkErrorInfo>,
    requestTransfer: suspend () -> Boolean,
    timeoutMillis: Long?,
): ConfirmResult = coroutineScope {
    // Starting undispatched runs the block up to its first suspension, so collection of the flow
    // begins before requestTransfer is called.
    val transferResponse = async(start = CoroutineStart.UNDISPATCHED) {
        if (timeoutMillis == null) {
            flow.first { it.businessType == "requestMerchantTransfer" }
        } else {
            // On timeout this yields null, which is mapped to TimedOut after await.
            withTimeoutOrNull(timeoutMillis) {
                flow.first { it.businessType == "requestMerchantTransfer" }
            }
        }
    }
    try {
        if (!requestTransfer()) return@coroutineScope ConfirmResult.SendFailed
        val response = transferResponse.await()
        response?.toTransferStatus() ?: ConfirmResult.TimedOut
    } finally {
        // Cancels the collector on every exit, including SendFailed and thrown exceptions, so no
        // receipt wait outlives the call.
        transferResponse.cancel()
    }
}

/**
 * 构造微信商家转账 Query 字段。
 *
 * 各字段校验非空与长度后按 key=URL 编码值 用 & 拼接；校验失败或结果超长时返回 null。
 */
fun buildQueryString(request: TransferRequest, registeredAppId: String): String? {
    if (request.mchId.isBlank() || request.mchId.length > 32) return null
    // Any appId that differs from registeredAppId rejects the whole request.
    if (request.appId.isBlank() || request.appId.length > 32 || request.appId != registeredAppId) return null
    if (request.packageInfo.isBlank() || request.packageInfo.length > 1024) return null
    val queryString = listOf(
        "mchId" to request.mchId,
        "appId" to request.appId,
        "package" to request.packageInfo,
    ).joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }
    // This limit is checked after encoding, e.g. a 1024-character package made only of '=' encodes
    // to 3072 characters and fails here.
    if (queryString.length > 2048) return null
    return queryString
}

/**
 * 将微信回执结构化解析为业务状态。
 *
 * 只有回执 JSON 的 result 为 success 才返回 PageShown；解析异常按失败降级，错误消息不进入日志文本。
 */
fun SdkErrorInfo.toTransferStatus(): ConfirmResult {
    // The error-code checks come first, so extMsg is only read when errCode is 0.
    if (errCode == -2) return ConfirmResult.Cancelled
    if (errCode != 0) return ConfirmResult.Failed

    return try {
        val extraJson = JsonParser.parseString(extMsg ?: "")
        // A non-object JSON, a missing result, or a non-string result gives null, which falls
        // through to Failed.
        val result = (if (extraJson.isJsonObject) extraJson.asJsonObject.get("result") else null)
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
        when (result) {
            "success" -> ConfirmResult.PageShown
            "cancel" -> ConfirmResult.Cancelled
            else -> ConfirmResult.Failed
        }
    } catch (error: Exception) {
        // Only the exception class name is logged, never its message.
        CrashLogger.t(
            "WeChatMerchantTransfer",
            "stage=parse_response_failed type=${error.javaClass.simpleName}",
        )
        ConfirmResult.Failed
    }
}
