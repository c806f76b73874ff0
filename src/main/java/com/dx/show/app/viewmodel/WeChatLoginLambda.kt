/*
 * Runs the session login for a WeChat exchange that succeeded, passing the snapshot's context and
 * generation along with the login result.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.WeChatLoginExchangeResult
import com.dx.show.app.data.model.entities.LoginResult

private class WeChatLoginLambda(
    private val model: UserViewModel,
    private val result: WeChatLoginExchangeResult,
    private val snapshot: UserViewModel.WeChatLoginSnapshot
) {
    /**
     * Precondition: result must be WeChatLoginExchangeResult.Success, otherwise the cast throws
     * ClassCastException before loginWithSession runs.
     */
    suspend operator fun invoke(): LoginResult {
        return model.loginWithSession(
            result = (result as WeChatLoginExchangeResult.Success).loginResult,
            loginContext = snapshot.context,
            loginGeneration = snapshot.generation
        )
    }
}
