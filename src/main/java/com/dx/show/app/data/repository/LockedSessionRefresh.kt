/*
 * Runs an auth session refresh as a suspend lambda while holding AuthSessionManager's shared
 * refresh mutex, so competing refreshes execute one at a time.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.LoginResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class LockedSessionRefresh(
    private val currentLoginResult: LoginResult,
    private val expectedGeneration: Long,
) : suspend (CoroutineScope) -> LoginResult {
    override suspend fun invoke(scope: CoroutineScope): LoginResult {
        return AuthSessionManager.sessionRefreshMutex.withLock {
            // The authorization is rebuilt from the login result captured at construction, and the
            // expected generation is passed along with it.
            val staleAuthorization = AuthSessionManager.buildAuthorization(currentLoginResult)
            AuthSessionManager.refreshAuthorizationSession(staleAuthorization, expectedGeneration)
        }
    }
}
