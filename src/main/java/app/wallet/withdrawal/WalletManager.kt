package app.wallet.withdrawal

import android.content.Context
import app.error.AppException
import app.logging.CrashLogger
import com.dx.show.app.core.payment.AlipayAuthorizationResult
import com.dx.show.app.data.model.entities.WalletAlipayBindRequest
import com.dx.show.app.data.model.entities.WalletVO
import com.dx.show.app.data.model.entities.WalletWithdrawRequest
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import com.dx.show.app.data.repository.AuthSession
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.WalletRepository
import com.dx.show.app.data.repository.WalletRepositoryImpl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import wechat.transfer.ConfirmResult
import wechat.transfer.SendResult
import wechat.transfer.TransferRequest
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * The wallet of the signed-in user: its cached [walletFlow], the withdrawal channels, binding Alipay / WeChat, and a
 * withdrawal kept as a pending record (per user, [PendingWithdrawalStore]) from the request until the server took it,
 * so a request interrupted after sending is retried with the same request number.
 */
class WalletManager internal constructor(
    private val gateway: WalletRepository,
    private val store: PendingWithdrawalStore,
    private val session: AuthSession = AuthSession.getInstance(),
) {
    private val wallet = MutableStateFlow<WalletVO?>(null)
    val walletFlow: StateFlow<WalletVO?> = wallet.asStateFlow()
    private val walletLock = Mutex()
    private val withdrawalLock = Mutex()

    private fun userKey(): String = AuthSessionManager.getLoginResult()?.userId.orEmpty()

    suspend fun refreshWalletLocked(): WalletVO = walletLock.withLock {
        gateway.getWallet().also { wallet.value = it }
    }

    suspend fun loadWithdrawalChannels(): List<WalletWithdrawalChannel> = gateway.getWithdrawalChannels()

    suspend fun loadPendingWithdrawal(): PendingWalletWithdrawal? = store.loadPending(userKey())

    suspend fun bindWechatChannel(
        channelId: String,
        appId: String,
        login: suspend () -> SendResult,
        confirmAuthorization: suspend () -> Boolean,
        openAuthorization: suspend (TransferRequest) -> ConfirmResult,
    ): AuthorizationOutcome {
        val bound = (wallet.value ?: refreshWalletLocked()).wechatBound
        val outcome = WeChatPayAuthorizer(gateway, appId, channelId, RequireCurrentReference(session))
            .authorize(bound, login, confirmAuthorization, openAuthorization)
        refreshWalletLocked()
        return outcome
    }

    suspend fun bindAlipayAccount(
        channelId: String,
        authorize: suspend (authInfo: String) -> AlipayAuthorizationResult,
    ): WalletState {
        val authInfo = gateway.getAlipayAuthInfo(channelId)
        session.requireCurrent()
        return when (val result = authorize(authInfo.authInfo)) {
            is AlipayAuthorizationResult.Authorized -> {
                gateway.bindAlipay(WalletAlipayBindRequest(channelId, result.authCode))
                WalletState.Bound(refreshWalletLocked())
            }
            AlipayAuthorizationResult.Canceled -> WalletState.Canceled
            is AlipayAuthorizationResult.Failed -> WalletState.Failed("支付宝授权失败（${result.resultStatus}）")
        }
    }

    suspend fun unbindWechat(): WalletVO {
        gateway.checkBindStatus()
        return refreshWalletLocked()
    }

    /**
     * Keeps the pending record when there is one and [newRequest] is false; otherwise stores a new, unsent request
     * with its own request number.
     */
    suspend fun requestWithdrawal(amount: BigDecimal, newRequest: Boolean, platform: Int) = withdrawalLock.withLock {
        WithdrawalAmountValidator.validateAmount(amount)?.let { throwValidationError("withdrawal_amount", it) }
        val key = userKey()
        val existing = store.loadPending(key)
        if (!newRequest && existing != null && existing.receipt == null && existing.failure == null) return@withLock
        store.savePending(key, PendingWalletWithdrawal(WalletWithdrawRequest(UUID.randomUUID().toString(), amount, platform)))
    }

    /**
     * Sends the pending request. An Alipay channel not yet bound is bound first through [authorize]. The record is
     * marked sent before the call, so a crash in between retries the same request number; a refusal by the server
     * marks it failed, so the next withdrawal starts a new request.
     */
    suspend fun withdraw(
        channel: WalletWithdrawalChannel?,
        authorize: suspend (authInfo: String) -> AlipayAuthorizationResult,
    ): WithdrawalResult = withdrawalLock.withLock {
        val key = userKey()
        val pending = store.loadPending(key) ?: throwValidationError("withdrawal_missing", "请重新提交提现申请")
        val current = refreshWalletLocked()
        if (!pending.sent) {
            WithdrawalAmountValidator.validateWithdrawal(current, pending.request.amount)
                ?.let { throwValidationError("withdrawal_invalid", it) }
        }
        if (channel != null && channel.platform == pending.request.platform && channel.platform == PLATFORM_ALIPAY && !current.alipayBound) {
            when (val state = bindAlipayAccount(channel.channelId, authorize)) {
                is WalletState.Bound -> Unit
                WalletState.Canceled -> return@withLock WithdrawalResult.AuthorizationCanceled
                is WalletState.Failed -> return@withLock WithdrawalResult.AuthorizationFailed(state)
            }
        }
        store.savePending(key, pending.copy(sent = true))
        val receipt = try {
            gateway.submitWithdrawal(pending.request)
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (error: AppException) {
            store.savePending(key, pending.copy(sent = true, failure = error.message ?: error.errorCode))
            throw error
        }
        store.savePending(key, pending.copy(sent = true, receipt = receipt))
        var refreshError: Exception? = null
        val refreshed = try {
            refreshWalletLocked()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (error: Exception) {
            CrashLogger.error("Wallet", "stage=refresh_after_withdraw_failed", error)
            refreshError = error
            null
        }
        WithdrawalResult.Accepted(receipt, refreshed, refreshError)
    }

    companion object {
        /** WalletWithdrawRequest.platform of Alipay (its default); WeChat is 2. */
        const val PLATFORM_ALIPAY = 1

        fun create(context: Context): WalletManager = WalletManager(WalletRepositoryImpl(), WalletWithdrawalStorage(context))
    }
}
