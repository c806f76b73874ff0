package wechat.transfer

/**
 * The result of a WeChat authorization request: the authorization [ServerError.code] to hand to
 * the server, or an [Outcome] that ends the attempt.
 */
sealed interface SendResult {
    data class ServerError(val code: String) : SendResult

    sealed interface Outcome : SendResult

    data object Cancelled : Outcome
    data object Denied : Outcome
    data object NotConfigured : Outcome
    data object NotInstalled : Outcome
    data object Unsupported : Outcome
    data object SendFailed : Outcome
    data object TimedOut : Outcome
    data object InvalidResponse : Outcome
    data object Failed : Outcome
}
