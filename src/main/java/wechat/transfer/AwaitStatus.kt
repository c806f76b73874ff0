package wechat.transfer

import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Sends an authorization request and waits for the answer that echoes [startedState]; a null
 * [timeoutMillis] waits without limit.
 */
internal suspend fun awaitStatus(
    startedState: String,
    responses: Flow<ProbeResult>,
    startSend: suspend () -> Boolean,
    timeoutMillis: Long?,
): SendResult = coroutineScope {
    // Listening starts before the request is sent, so an early answer is not missed.
    val answer = async(start = CoroutineStart.UNDISPATCHED) {
        if (timeoutMillis == null) {
            responses.first { it.transaction == startedState }
        } else {
            withTimeoutOrNull(timeoutMillis) { responses.first { it.transaction == startedState } }
        }
    }
    try {
        if (!startSend()) return@coroutineScope SendResult.SendFailed
        val result = answer.await() ?: return@coroutineScope SendResult.TimedOut
        when (result.errCode) {
            BaseResp.ErrCode.ERR_OK ->
                result.code?.takeIf { it.isNotBlank() }?.let { SendResult.ServerError(it) }
                    ?: SendResult.InvalidResponse
            BaseResp.ErrCode.ERR_USER_CANCEL -> SendResult.Cancelled
            BaseResp.ErrCode.ERR_AUTH_DENIED -> SendResult.Denied
            BaseResp.ErrCode.ERR_UNSUPPORT -> SendResult.Unsupported
            else -> SendResult.Failed
        }
    } finally {
        answer.cancel()
    }
}
