/*
 * Tells how a login flow ended: it was either cancelled or logged in with its LoginResult.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.LoginResult

sealed interface LoginState {
    data object Cancelled : LoginState
    data class LoggedIn(val loginResult: LoginResult) : LoginState
}
