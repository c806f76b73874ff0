/*
 * Runs one-tap login: fetches an Aliyun access token, then a code from fetchWeChatCode, exchanges
 * both through AuthRepository, and wraps the session result in LoginState.LoggedIn.
 */
package com.dx.show.app.viewmodel

import android.content.Context
import app.error.AppException
import com.dx.show.app.data.repository.AuthRepository
import com.dx.show.app.data.repository.AuthSessionManager

suspend fun authLoginCoroutine(viewModel: UserViewModel,
                               context: Context): LoginState {
    // Read before any suspending call, so loginWithSession receives the generation from when the
    // flow began.
    val generation = AuthSessionManager.currentGeneration()
    // Only the application context is handed on past this point.
    val appContext = context.applicationContext
    // Only a failure while fetching the Aliyun token ends the flow idle.
    val accessToken = try {
        AliyunTokenRequester(context, viewModel).request()
    } catch (exception: AppException) {
        return LoginState.Cancelled
    }
    val carrierToken = viewModel.fetchWeChatCode()
    val result = AuthRepository.loginWithOneClickToken(accessToken, carrierToken)
    return LoginState.LoggedIn(viewModel.loginWithSession(result, appContext, generation))
}
