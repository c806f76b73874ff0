package com.dx.show.app.data.repository

/**
 * The signed-in session as the wallet calls see it: the authorization header to send, and a check
 * that someone is still signed in once a reply has been read.
 */
class AuthSession private constructor() {
    /** "<tokenType> <accessToken>" of the current login, or "" when nobody is signed in. */
    val authorizationHeader: String
        get() = AuthSessionManager.currentAuthorizationHeader().orEmpty()

    /** Throws when the session ended while the call was running. */
    fun ensureValid() {
        if (AuthSessionManager.loginResult == null) {
            throw IllegalStateException("登录状态已失效，请重新登录")
        }
    }

    fun requireCurrent() = ensureValid()

    companion object {
        private val instance = AuthSession()

        fun getInstance(): AuthSession = instance
    }
}
