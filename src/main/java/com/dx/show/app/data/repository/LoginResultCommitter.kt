/*
 * Merges refreshed userInfo and avatar into the currently stored login result and saves the merged
 * copy. It then publishes that copy through a shared Ref for the caller to read.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.LoginResult
import kotlin.jvm.internal.Ref

internal class LoginResultCommitter(
    private val refreshedLoginResult: LoginResult,
    private val committedResult: Ref.ObjectRef<LoginResult>,
) : () -> Unit {
    override fun invoke() {
        // With no stored session, nothing is saved and committedResult keeps its previous value.
        val currentSession = AuthSessionManager.loginResult ?: return
        val nextSession = currentSession.copy(
            userInfo = refreshedLoginResult.userInfo,
            avatar = refreshedLoginResult.avatar,
        )
        AuthSessionManager.saveLoginResult(nextSession)
        committedResult.element = nextSession
    }
}
