package com.dx.show.app.viewmodel

sealed interface AuthState2 {
    data object Idle : AuthState2
    /**
     * Grouping the in-progress steps lets callers check `is PendingState` instead of listing each
     * one.
     */
    sealed interface PendingState : AuthState2
    data object Preparing : PendingState
    data object SigningIn : PendingState
    data object Authorizing : PendingState
    data object LoggedIn : AuthState2

    class BindRequired(
        val bindToken: String
    ) : AuthState2

    data class Finished(
        val messageRes: Int? = null,
        val message: String? = null
    ) : AuthState2
}
