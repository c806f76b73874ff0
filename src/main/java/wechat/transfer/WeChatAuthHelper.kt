package wechat.transfer

import android.content.Context
import app.logging.CrashLogger
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * WeChat OAuth login with scope `snsapi_userinfo`.
 *
 * The `SendAuth.Resp` answers are taken from [WeChatSdk.responseFlow] and mapped to
 * [ProbeResult] (errCode, echoed state, authorization code). SDK exceptions are reported as
 * [SendResult.Failed], a missing app id as [SendResult.NotConfigured] and a missing WeChat
 * client as [SendResult.NotInstalled].
 */
object WeChatAuthHelper {

    /**
     * Requests OAuth for `scope = "snsapi_userinfo"` with a randomly generated `state`, sends the
     * request through [WeChatSdk.sendRequest], then suspends until a matching result arrives or
     * [timeoutMillis] elapses. Runs on the main dispatcher.
     */
    suspend fun authorize(
        context: Context,
        timeoutMillis: Long? = 120_000L,
    ): SendResult = withContext(Dispatchers.Main.immediate) {
        // Nothing is sent unless this check passes.
        checkAvailability(context)?.let { return@withContext it }

        try {
            val request = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                // A fresh random state on each call means a response carrying another call's state
                // does not match this one.
                state = UUID.randomUUID().toString()
            }
            // Responses are matched against the state generated above.
            awaitStatus(
                startedState = request.state,
                responses = WeChatSdk.getResponseFlow().filterIsInstance<SendAuth.Resp>().map { resp ->
                    ProbeResult(errCode = resp.errCode, transaction = resp.state, code = resp.code)
                },
                startSend = { WeChatSdk.sendRequest(context, request) },
                timeoutMillis = timeoutMillis,
            )
        } catch (e: CancellationException) {
            // CancellationException extends Exception, so without this rethrow the catch below
            // would turn coroutine cancellation into SendResult.Failed.
            throw e
        } catch (e: Exception) {
            CrashLogger.error("WeChatAuth", "WeChat authorization SDK call failed", e)
            SendResult.Failed
        }
    }

    /**
     * Returns null only when an app id is set and the client reports as installed; any non-null
     * value is the final result of the caller.
     */
    internal suspend fun checkAvailability(context: Context): SendResult? {
        if (!WeChatSdk.hasAppId()) return SendResult.NotConfigured
        try {
            if (!WeChatSdk.isAppInstalled(context)) return SendResult.NotInstalled
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not reported as Failed.
            throw e
        } catch (e: Exception) {
            // A throwing SDK availability probe is not reported as NotInstalled.
            CrashLogger.error("WeChatAuth", "WeChat client availability check failed", e)
            return SendResult.Failed
        }
        return null
    }

}
