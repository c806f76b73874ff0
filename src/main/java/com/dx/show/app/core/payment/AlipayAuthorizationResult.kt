/*
 * Outcome of an authorization: an auth code, a cancel, or a failure carrying the raw status and
 * result code.
 */
package com.dx.show.app.core.payment

sealed interface AlipayAuthorizationResult {
    class Authorized(val authCode: String) : AlipayAuthorizationResult
    data object Canceled : AlipayAuthorizationResult
    data class Failed(
        val resultStatus: String,
        val resultCode: String,
    ) : AlipayAuthorizationResult
}
