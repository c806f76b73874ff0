/*
 * Lists how a WeChat authorization can end: authorized, cancelled, failed with a send outcome, or
 * unavailable with an optional confirm result.
 */
package app.wallet.withdrawal

import wechat.transfer.ConfirmResult
import wechat.transfer.SendResult

sealed interface AuthorizationOutcome {
    data object Authorized : AuthorizationOutcome
    data object Cancelled : AuthorizationOutcome
    class WeChatFailed(val failure: SendResult.Outcome) : AuthorizationOutcome
    class WeChatUnavailable(
        val result: ConfirmResult? = null,
    ) : AuthorizationOutcome
}
