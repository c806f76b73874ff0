/*
 * Maps the raw status map from Alipay authorization to a typed outcome. Status "6001" becomes
 * Canceled. Any status other than "9000" becomes Failed, including the empty status a null map
 * yields. Only on "9000" is the result string split into fields and searched for an auth code.
 */
package com.dx.show.app.core.payment

import app.logging.CrashLogger as Logger2
import java.net.URLDecoder

object AlipayAuthorizationParser {

    fun parse(rawResult: Map<String, String>?): AlipayAuthorizationResult {
        val resultStatus = rawResult?.get("resultStatus").orEmpty()
        if (resultStatus == "6001") {
            return AlipayAuthorizationResult.Canceled
        }
        if (resultStatus != "9000") {
            return AlipayAuthorizationResult.Failed(
                resultStatus = resultStatus,
                resultCode = "",
            )
        }

        return try {
            val result = rawResult?.get("result").orEmpty()
            // The result is a '&'-separated list of key=value pairs, values optionally quoted and URL-encoded
            val fields = result
                .split('&')
                .mapNotNull { pair ->
                    val index = pair.indexOf('=')
                    // Pieces with no '=' or an empty key are dropped, and for repeated keys toMap
                    // keeps the last value.
                    if (index <= 0) {
                        null
                    } else {
                        // URLDecoder.decode throws IllegalArgumentException on a malformed percent
                        // escape, which the catch below turns into Failed.
                        pair.substring(0, index) to URLDecoder.decode(
                            pair.substring(index + 1).removeSurrounding("\""),
                            "UTF-8",
                        )
                    }
                }
                .toMap()
            val authCode = fields["auth_code"].orEmpty()
            // Both checks are needed: result_code=200&auth_code="ab%3D" gives Authorized("ab="),
            // while result_code=200 with no auth_code gives Failed("9000", "200").
            if (fields["result_code"] == "200" && authCode.isNotBlank()) {
                AlipayAuthorizationResult.Authorized(authCode)
            } else {
                AlipayAuthorizationResult.Failed(
                    resultStatus = resultStatus,
                    resultCode = fields["result_code"].orEmpty(),
                )
            }
        } catch (error: IllegalArgumentException) {
            // Only the exception type is logged, not the result text.
            Logger2.warn("AlipayAuthorization", "stage=parse_failed type=${error::class.java.simpleName}")
            AlipayAuthorizationResult.Failed(
                resultStatus = resultStatus,
                resultCode = "",
            )
        }
    }
}
