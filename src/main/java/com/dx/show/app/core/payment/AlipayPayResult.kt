/*
 * Holds the three strings from the Alipay pay SDK's result map and derives status flags and order
 * numbers from them on each read. The flags compare resultStatus against codes in the companion,
 * and the order numbers are pulled from the JSON-like result text.
 */
package com.dx.show.app.core.payment

data class AlipayPayResult(
    val resultStatus: String = "",
    val result: String = "",
    val memo: String = "",
) {
    val outTradeNo: String
        get() = result.findJsonString("out_trade_no")

    val tradeNo: String
        get() = result.findJsonString("trade_no")

    val isSuccess: Boolean
        get() = resultStatus == RESULT_STATUS_SUCCESS

    /**
     * Both the processing and unknown codes count as pending, so callers see neither as success
     * nor cancel.
     */
    val isProcessing: Boolean
        get() = resultStatus == RESULT_STATUS_PROCESSING ||
            resultStatus == RESULT_STATUS_UNKNOWN

    val isCanceled: Boolean
        get() = resultStatus == RESULT_STATUS_CANCELED

    /**
     * A null map or missing keys yield empty strings, so every flag is false and both order
     * numbers are empty.
     */
    constructor(rawResult: Map<String, String>?) : this(
        resultStatus = rawResult?.get(KEY_RESULT_STATUS).orEmpty(),
        result = rawResult?.get(KEY_RESULT).orEmpty(),
        memo = rawResult?.get(KEY_MEMO).orEmpty(),
    )

    companion object {
        const val RESULT_STATUS_SUCCESS = "9000"
        const val RESULT_STATUS_FAILED = "4000"
        const val RESULT_STATUS_PROCESSING = "8000"
        const val RESULT_STATUS_REPEATED = "5000"
        const val RESULT_STATUS_CANCELED = "6001"
        const val RESULT_STATUS_NETWORK_ERROR = "6002"
        const val RESULT_STATUS_UNKNOWN = "6004"

        private const val KEY_RESULT_STATUS = "resultStatus"
        private const val KEY_RESULT = "result"
        private const val KEY_MEMO = "memo"
    }
}

private fun String.findJsonString(key: String): String {
    // Matches only a quoted string value without embedded quotes and returns the first hit, or ""
    // if there is none. The leading quote in the pattern keeps "trade_no" from matching inside
    // "out_trade_no".
    val pattern = Regex("\"${Regex.escape(key)}\"\\s*:\\s*\"([^\"]*)\"")
    return pattern.find(this)?.groupValues?.getOrNull(1).orEmpty()
}
