package com.dx.show.app.core.util

import com.dx.show.app.data.repository.AuthSessionManager

/** Whether someone is signed in: the session holds a login result. */
object LoginValidator {
    fun isLoginReady(): Boolean = AuthSessionManager.loginResult != null
}
