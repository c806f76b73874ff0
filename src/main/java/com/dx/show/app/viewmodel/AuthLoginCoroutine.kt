package com.dx.show.app.viewmodel

import android.content.Context
import com.dx.show.app.data.repository.AuthRepository
import com.dx.show.app.data.repository.AuthSessionManager

suspend fun authLoginCoroutine(viewModel: UserViewModel,
                               context: Context): AuthOutcome {
    // Read before any suspension, so verification compares against the session as it was when this
    // attempt began.
    val generation = AuthSessionManager.currentGeneration()
    val appContext = context.applicationContext
    // Only a failure while fetching the Aliyun token ends the flow idle.
    val accessToken = try {
        viewModel.fetchAliyunToken(context)
    } catch (exception: AuthException) {
        return AuthOutcome.Idle
    }
    // Exceptions from here on are not caught and reach the caller.
    val carrierToken = viewModel.awaitCarrierToken()
    val result = AuthRepository.loginWithOneClickToken(accessToken, carrierToken)
    return AuthOutcome.Success(viewModel.verifyLoginSession(result, appContext, generation))
}
