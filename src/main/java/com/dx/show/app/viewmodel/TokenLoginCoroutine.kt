/*
 * Gets a code via fetchWeChatCode and passes it with the given token, carrier token, password and
 * referral code to bindWeChatPhone.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthRepository

suspend fun tokenLoginCoroutine(
        viewModel: UserViewModel,
        token: String,
        carrierToken: String,
        password: String,
        referralCode: String
): LoginResult {
  val accessToken = viewModel.fetchWeChatCode()
  return AuthRepository.bindWeChatPhone(accessToken, token, carrierToken, password, referralCode)
}
