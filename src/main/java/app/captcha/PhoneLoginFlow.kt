/*
 * Holds either a pending phone token or an already bound LoginResult so that login can be retried
 * without binding twice.
 */
package app.captcha

import com.dx.show.app.data.model.entities.LoginResult

internal class PhoneLoginFlow {

    private var pendingToken: String? = null
    private var loginResult: LoginResult? = null

    val hasLoginResult: Boolean
        get() = loginResult != null

    /**
     * Ignores blank tokens, and ignores any token once a token or a result is already held.
     */
    fun storeToken(token: String?) {
        if (isAuthenticated) return
        if (token.isNullOrBlank()) return
        pendingToken = token
    }

    val isAuthenticated: Boolean
        get() = pendingToken != null || loginResult != null

    /**
     * Binds only when no result is cached. checkNotNull throws IllegalStateException if neither a
     * result nor a token is held. The result is saved and the token cleared before signIn, so if
     * signIn throws, the next call skips bindPhone. The result is cleared only after signIn
     * returns.
     */
    suspend fun runLogin(
        bindPhone: suspend (String) -> LoginResult,
        signIn: suspend (LoginResult) -> Unit,
    ) {
        val result = loginResult ?: checkNotNull(pendingToken)
            .let { bindPhone(it) }
            .also {
                loginResult = it
                pendingToken = null
            }

        signIn(result)
        loginResult = null
    }
}
