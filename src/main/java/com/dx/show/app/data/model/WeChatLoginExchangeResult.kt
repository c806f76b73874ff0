/*
 * Outcome of a WeChat login exchange: either a full login result, or a token for the phone binding
 * step.
 */
package com.dx.show.app.data.model

import com.dx.show.app.data.model.entities.LoginResult

sealed interface WeChatLoginExchangeResult {
    class Success(val loginResult: LoginResult) : WeChatLoginExchangeResult
    class PhoneBindingRequired(val bindToken: String) : WeChatLoginExchangeResult
}
