/*
 * Turns an AdError into one line of at most 80 characters that starts with its code; AdException
 * uses this as its user message.
 */
package ads.sdk

import app.error.ErrorTextUtils
import com.ixlabex.trustads.sdk.api.AdError

/**
 * 广告错误格式化为简洁的后端风格文案：
 * - 前缀使用错误码（优先 sourceCode，否则 code）。
 * - 后续使用 sourceMessage/message，最多 80 字符。
 */
internal fun AdError.describe(): String {
    val code = sourceCode ?: this.code
    val original = when {
        sourceCode != null -> sourceMessage?.takeIf { it.isNotBlank() } ?: message
        else -> message
    }

    val prefix = "$code "
    val limit = 80
    // Whitespace runs become single spaces before truncation, so with code 1001 the prefix is 5
    // characters and up to 75 remain for text.
    val content = (original ?: "").replace("\\s+".toRegex(), " ").trim().take(limit - prefix.length)
    return prefix + ErrorTextUtils.pickMessage(content, ErrorTextUtils.getDefaultMessage())
}

internal fun buildMessage(error: AdError): String = error.describe()
