/*
 * Gets a code from fetchWeChatCode and asks AuthRepository which grant types that code may use.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.AuthGrantType
import com.dx.show.app.data.repository.AuthRepository

suspend fun grantTypesCoroutine(viewModel: UserViewModel): Set<AuthGrantType> {
  val token = viewModel.fetchWeChatCode()
  return AuthRepository.fetchAvailableGrantTypes(token)
}
