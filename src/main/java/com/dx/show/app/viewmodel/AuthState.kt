/*
 * Models login progress as idle, submitting, logged in, or failed with a message.
 */
package com.dx.show.app.viewmodel

sealed interface AuthState {
    data object Idle : AuthState
    data object Submitting : AuthState
    data object LoggedIn : AuthState
    data class Failed(val message: String) : AuthState
}
