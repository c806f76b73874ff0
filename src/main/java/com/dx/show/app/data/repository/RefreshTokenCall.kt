/*
 * Performs a refresh-token login as a suspend lambda, using the refresh token of the login result
 * captured at construction.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.LoginResult
import kotlinx.coroutines.CoroutineScope

internal class RefreshTokenCall(
    private val currentLoginResult: LoginResult,
) : suspend (CoroutineScope) -> LoginResult {
    override suspend fun invoke(scope: CoroutineScope): LoginResult {
        return AuthRepository.loginWithRefreshToken(currentLoginResult.refreshToken)
    }
}
