/*
 * Runs the WeChat receiving-authorization flow for one wallet channel. It reads or creates the
 * WeChat binding and returns Authorized at once if the authorization is already effective.
 * Otherwise it prepares an authorization and hands it to the caller's SDK step, then reads the
 * state back. Every gateway reply is followed by ensureSession and a channel/app check, so a
 * mismatched reply ends the flow with a validation error. The caller supplies the login,
 * confirmation and SDK steps as suspend lambdas, and results come back as AuthorizationOutcome
 * values.
 */
package app.wallet.withdrawal

import com.dx.show.app.data.model.entities.WalletWeChatAuthorization
import com.dx.show.app.data.model.entities.WalletWeChatBindRequest
import com.dx.show.app.data.repository.WalletRepository
import app.error.AppException
import app.logging.CrashLogger
import wechat.transfer.ConfirmResult
import wechat.transfer.SendResult
import wechat.transfer.TransferRequest
import java.util.concurrent.CancellationException

internal class WeChatPayAuthorizer(
    private val gateway: WalletRepository,
    private val registeredAppId: String,
    private val selectedChannelId: String,
    private val ensureSession: () -> Unit,
) {
    suspend fun authorize(
        bound: Boolean,
        login: suspend () -> SendResult,
        confirmAuthorization: suspend () -> Boolean,
        openAuthorization: suspend (TransferRequest) -> ConfirmResult,
    ): AuthorizationOutcome {
        ensureSession()
        // Authorization returned by a fresh bind; while set, the user is not asked to confirm again.
        var boundAuthorization: WalletWeChatAuthorization? = null
        // Three paths: a known binding is re-read, a server-side binding found by
        // getWeChatAuthInfo is re-read, and with no binding the user logs in and the channel is
        // bound.
        var authorization = if (bound) {
            queryAuthorization()
        } else {
            val authInfo = gateway.getWeChatAuthInfo(selectedChannelId)
            ensureSession()
            verifyChannelAndApp(authInfo.channelId, authInfo.appId)
            if (authInfo.bound) {
                queryAuthorization()
            } else {
                val loginResult = login()
                ensureSession()
                // Any login result other than Outcome is taken as ServerError, and its code is
                // what bindWeChat receives.
                if (loginResult is SendResult.Outcome) return AuthorizationOutcome.WeChatFailed(loginResult)
                loginResult as SendResult.ServerError
                val linkedAuthorization = try {
                    val bindResult = gateway.bindWeChat(
                        WalletWeChatBindRequest(selectedChannelId, loginResult.code)
                    )
                    boundAuthorization = bindResult
                    bindResult
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (bindException: Exception) {
                    CrashLogger.error("Wallet", "stage=wechat_bind_failed", bindException)
                    ensureSession()
                    // Error 1815 is rethrown as is, without re-checking the binding.
                    if (
                        bindException is AppException &&
                        bindException.errorCode == "1815"
                    ) {
                        throw bindException
                    }
                    // The bind may still have succeeded on the server, so check the binding again.
                    val retryAuthInfo = gateway.getWeChatAuthInfo(selectedChannelId)
                    ensureSession()
                    verifyChannelAndApp(retryAuthInfo.channelId, retryAuthInfo.appId)
                    if (retryAuthInfo.bound) queryAuthorization() else throw bindException
                }
                ensureSession()
                verifyChannelAndApp(linkedAuthorization.channelId, linkedAuthorization.appId)
                linkedAuthorization
            }
        }

        // A fresh bind that already reports authorized is re-read, and boundAuthorization is
        // cleared. If the re-read is still not effective, the confirm-and-refresh path below runs
        // instead of reusing the bind result.
        if (authorization.authorized && boundAuthorization != null) {
            authorization = queryAuthorization()
            boundAuthorization = null
        }
        if (authorization.isEffective) return AuthorizationOutcome.Authorized

        // Only a fresh, not yet authorized bind skips the user confirmation and reuses its own
        // authorization data.
        val preparedAuthorization = if (boundAuthorization == null) {
            if (!confirmAuthorization()) return AuthorizationOutcome.Cancelled
            ensureSession()
            gateway.refreshWeChatAuthorization(selectedChannelId).also { refreshed ->
                ensureSession()
                verifyChannelAndApp(refreshed.channelId, refreshed.appId)
            }
        } else boundAuthorization

        // An already authorized preparation needs no SDK call, so only the state is re-read.
        if (preparedAuthorization.authorized) return handleSdkResult()
        // The SDK is opened only in state WAIT_USER_CONFIRM with non-blank packageInfo; any other
        // state yields WeChatUnavailable with no SDK result.
        if (preparedAuthorization.state != "WAIT_USER_CONFIRM") {
            return AuthorizationOutcome.WeChatUnavailable()
        }
        val packageInfo = preparedAuthorization.packageInfo
        if (packageInfo.isNullOrBlank()) {
            return AuthorizationOutcome.WeChatUnavailable()
        }
        // A missing or blank mchId ends the flow with code 1819 before the SDK is opened.
        val mchId = preparedAuthorization.mchId?.takeIf(String::isNotBlank)
        if (mchId == null) {
            throwValidationError(
                "1819",
                "微信收款授权参数不完整"
            )
        }
        val sdkResult = openAuthorization(
            TransferRequest(
                mchId = mchId,
                appId = preparedAuthorization.appId,
                packageInfo = preparedAuthorization.packageInfo,
            )
        )
        ensureSession()
        return handleSdkResult(sdkResult)
    }

    /**
     * Reads the current authorization and applies the same session and channel/app checks as every
     * other gateway reply.
     */
    private suspend fun queryAuthorization(): WalletWeChatAuthorization {
        return gateway.getWeChatAuthorization(selectedChannelId).also { authorization ->
            ensureSession()
            verifyChannelAndApp(authorization.channelId, authorization.appId)
        }
    }

    /**
     * When the re-read is effective the SDK result is dropped. Otherwise it is passed on, and it
     * is null when the SDK was never opened.
     */
    private suspend fun handleSdkResult(sdkResult: ConfirmResult? = null): AuthorizationOutcome {
        val refreshed = queryAuthorization()
        return if (refreshed.isEffective) AuthorizationOutcome.Authorized
        else AuthorizationOutcome.WeChatUnavailable(sdkResult)
    }

    /**
     * Checks run in order: blank channel, then channel mismatch (both 1819), then app mismatch
     * (1820). A blank registeredAppId fails even when appId is also blank, since either blank
     * value fails.
     */
    private fun verifyChannelAndApp(channelId: String, appId: String) {
        if (channelId.isBlank()) {
            throwValidationError(
                "1819",
                "微信收款渠道参数不完整"
            )
        }
        if (channelId != selectedChannelId) {
            throwValidationError(
                "1819",
                "微信收款渠道不一致，请重新选择"
            )
        }
        if (appId.isBlank() || registeredAppId.isBlank() || appId != registeredAppId) {
            throwValidationError(
                "1820",
                "微信应用配置不一致，请稍后重试"
            )
        }
    }
}
