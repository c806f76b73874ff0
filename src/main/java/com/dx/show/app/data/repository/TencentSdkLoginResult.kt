package com.dx.show.app.data.repository

sealed class TencentSdkLoginResult {
    data object Success : TencentSdkLoginResult()

    /**
     * isUserSigExpired separates an expired signature from other login errors.
     */
    data class Error(
        val code: Int,
        val desc: String,
        val isUserSigExpired: Boolean
    ) : TencentSdkLoginResult()
}
