/*
 * Suspend function that logs in with an SMS code. It fetches a code from the view model, sends it
 * to the repository with the phone, SMS code and extra values, then passes that result to
 * loginWithSession.
 */
package com.dx.show.app.viewmodel

import android.content.Context
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthRepository
import com.dx.show.app.data.repository.AuthSessionManager
import kotlinx.coroutines.CoroutineScope

class SmsLoginCoroutine(
	private val model: UserViewModel,
	private val phone: String,
	private val smsCode: String,
	private val extra: String,
	private val context: Context
) : suspend (CoroutineScope) -> LoginResult {
	override suspend fun invoke(s: CoroutineScope): LoginResult {
		// Read before any suspending call, so the generation passed along is the one that was
		// current when the login began.
		val sessionGeneration = AuthSessionManager.currentGeneration()
		val token = model.fetchWeChatCode()
		val r = AuthRepository.loginWithSmsCode(token, phone, smsCode, extra)
		return model.loginWithSession(r, context.applicationContext, sessionGeneration)
	}
}
