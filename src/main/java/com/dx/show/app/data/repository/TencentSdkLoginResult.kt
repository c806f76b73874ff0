/*
 * SDK login outcome: success, or an error code and description with a user-signature-expired flag.
 */
package com.dx.show.app.data.repository

sealed class TencentSdkLoginResult {
    data object LoginSuccess : TencentSdkLoginResult()

    data class LoginError(
        val code: Int,
        val desc: String,
        val isUserSigExpired: Boolean
    ) : TencentSdkLoginResult()
}
