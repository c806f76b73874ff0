/*
 * Sealed login flow states: idle, three in-progress steps, logged in, a bind step with a token, or
 * finished with optional message.
 */
package com.dx.show.app.viewmodel

sealed interface WeChatLoginState {
    data object Idle : WeChatLoginState
    /**
     * Groups the three in-progress steps so that one type check covers them all.
     */
    sealed interface PendingState : WeChatLoginState
    data object Preparing : PendingState
    data object SigningIn : PendingState
    data object Authorizing : PendingState
    data object LoggedIn : WeChatLoginState

    /**
     * A plain class, so two instances compare by identity even with equal tokens.
     */
    class BindRequired(
        val bindToken: String
    ) : WeChatLoginState

    data class Finished(
        val messageRes: Int? = null,
        val message: String? = null
    ) : WeChatLoginState
}
