/*
 * Password login: fetch a code, send it with phone and password to AuthRepository, then pass the
 * result to loginWithSession.
 */
package com.dx.show.app.viewmodel

import android.content.Context
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthRepository
import com.dx.show.app.data.repository.AuthSessionManager

suspend fun loginCoroutine(
        viewModel: UserViewModel,
        phone: String,
        password: String,
        context: Context
): LoginResult {
  // Taken before the suspending calls, so it reflects the state when login started.
  val generation = AuthSessionManager.currentGeneration()
  val accessToken = viewModel.fetchWeChatCode()
  val result = AuthRepository.loginWithPassword(accessToken, phone, password)
  return viewModel.loginWithSession(result, context.applicationContext, generation)
}
