/*
 * Keeps the wallet screen's state in one StateFlow and hands each binding, loading and withdrawal
 * action to a WalletManager that is created on first use. After most actions it copies the
 * manager's wallet back into that state. authorizeChannel and the two-argument withdraw are
 * adapters: they wrap WeChat and Alipay SDK calls into the lambdas that bindWechat and bindAlipay
 * expect. A pending withdrawal record shapes the amount input: loading it can prefill the input,
 * and while one is present, setAmountInput and fillActiveAmount leave the input unchanged.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import com.dx.show.app.core.payment.AlipayAuthorization
import com.dx.show.app.core.payment.AlipayAuthorizationResult
import com.dx.show.app.data.model.entities.WalletVO
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import app.init.ApplicationHolder
import app.wallet.withdrawal.AuthorizationOutcome
import app.wallet.withdrawal.WalletManager
import app.wallet.withdrawal.WalletState
import app.wallet.withdrawal.WithdrawalResult
import com.dx.show.core.base.vm.BaseViewModel
import wechat.transfer.ConfirmResult
import wechat.transfer.SendResult
import wechat.transfer.MerchantTransfer
import wechat.transfer.TransferRequest
import wechat.transfer.WeChatAuthHelper
import wechat.transfer.WeChatSdk
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.math.BigDecimal
import java.util.concurrent.CancellationException

/**
 * 钱包页 ViewModel：保管界面 [state]（钱包 VO、渠道列表、提现金额输入、待恢复记录），业务委托给 [walletManager]。
 */
class WalletViewModel @JvmOverloads constructor(
    /** 可注入的 manager 提供者；默认使用生产 manager。 */
    private val flowProvider: () -> WalletManager = { WalletManager.create(ApplicationHolder.getApplication()) },
) : BaseViewModel() {

    // lazy：构造期不解析 flowProvider。
    private val walletManager: WalletManager by lazy(flowProvider)
    // Every write uses update with copy, so each call changes only the fields it names and keeps
    // the rest of the current state.
    private val _state = MutableStateFlow(WalletUiState())
    val state: StateFlow<WalletUiState> = _state.asStateFlow()

    /** 按用户选定的渠道绑定微信；结束后（无论成败）重读 [walletManager.walletFlow] 刷新 UI。 */
    suspend fun bindWechat(
        channel: WalletWithdrawalChannel,
        login: suspend () -> SendResult,
        confirmAuthorization: suspend () -> Boolean,
        openAuthorization: suspend (TransferRequest) -> ConfirmResult,
    ): AuthorizationOutcome = try {
        // Because the refresh sits in finally, it also runs when binding throws or the coroutine
        // is cancelled, so the UI shows whatever wallet the manager has cached at that moment.
        walletManager.bindWechatChannel(
            channelId = channel.channelId,
            appId = WeChatSdk.appId,
            login = login,
            confirmAuthorization = confirmAuthorization,
            openAuthorization = openAuthorization,
        )
    } finally {
        // 无论成败都重读缓存钱包刷新 UI。
        _state.update { it.copy(wallet = walletManager.walletFlow.value) }
    }

    /** 用支付宝授权结果按所选渠道绑定账号，随后刷新 UI 钱包。 */
    suspend fun bindAlipay(
        channel: WalletWithdrawalChannel,
        authorize: suspend (authInfo: String) -> AlipayAuthorizationResult,
    ): WalletState {
        // There is no finally here, unlike bindWechat: if bindAlipayAccount throws, the shown
        // wallet is not refreshed.
        val state = walletManager.bindAlipayAccount(channel.channelId, authorize)
        _state.update { it.copy(wallet = walletManager.walletFlow.value) }
        return state
    }

    /** Alipay authorization of [authInfo] in [activity]'s Alipay page. */
    suspend fun authorizeAlipay(activity: Activity, authInfo: String): AlipayAuthorizationResult =
        AlipayAuthorization().authorize(activity, authInfo)

    /** Binds WeChat through [bindWechat]: WeChat login, the risk confirmation, then the merchant transfer authorization. */
    suspend fun authorizeChannel(
        channel: WalletWithdrawalChannel,
        activityProvider: () -> Activity,
        confirmRisk: suspend () -> Boolean,
        beforeLaunch: () -> Unit,
    ): AuthorizationOutcome = bindWechat(
        channel,
        login = {
            beforeLaunch()
            WeChatAuthHelper.authorize(activityProvider().applicationContext, null)
        },
        confirmAuthorization = confirmRisk,
        openAuthorization = { request ->
            beforeLaunch()
            MerchantTransfer.submitTransfer(activityProvider().applicationContext, request, null)
        },
    )

    /** Binds the Alipay account of [channel] before a withdrawal to it; no authorization result counts as canceled. */
    suspend fun withdraw(
        channel: WalletWithdrawalChannel,
        authorize: suspend (authInfo: String) -> AlipayAuthorizationResult?,
    ): WalletState = bindAlipay(channel) { authorize(it) ?: AlipayAuthorizationResult.Canceled }

    /** Reloads the wallet alone and shows it. */
    suspend fun loadWallet(): WalletVO? {
        // The result is written even when it is null, which clears the wallet shown in the UI.
        val wallet = walletManager.refreshWalletLocked()
        _state.update { it.copy(wallet = wallet) }
        return wallet
    }

    /** 主动刷新：依次重载待恢复记录、钱包与渠道列表。 */
    suspend fun refresh() {
        // The steps run in sequence, so a failure in one skips the rest; for example, if
        // refreshWalletLocked throws, the channel list is not reloaded.
        loadPendingWithdrawal()
        val wallet = walletManager.refreshWalletLocked()
        _state.update { it.copy(wallet = wallet) }
        loadChannels()
    }

    /**
     * 拉取该钱包可提现渠道列表。失败时置 channels 为 null 并重新抛出；取消异常原样抛出。
     */
    suspend fun loadChannels() {
        val channels = try {
            walletManager.loadWithdrawalChannels()
        } catch (cancel: CancellationException) {
            // Cancellation is caught before the general branch, so a cancelled load leaves the
            // previous channels in state instead of setting them to null.
            throw cancel
        } catch (error: Exception) {
            _state.update { it.copy(channels = null) }
            throw error
        }
        _state.update { it.copy(channels = channels) }
    }

    /** 拉取未完成提现记录；需重试时用原提交金额预填金额输入。 */
    suspend fun loadPendingWithdrawal() {
        // When there is no pending record, or it does not need a retry, the user's current input
        // is kept.
        val pending = walletManager.loadPendingWithdrawal()
        _state.update {
            it.copy(
                pending = pending,
                amountInput = if (pending != null && pending.needsRetry()) pending.request.amount.formatAmount() else it.amountInput,
            )
        }
    }

    /**
     * 解绑微信，随后刷新 UI 钱包（含失败路径），成功后重载渠道列表。
     *
     * @return 解绑后的钱包快照。
     */
    suspend fun unbindWechat(): WalletVO {
        // If unbinding throws, the finally block still refreshes the wallet and the error
        // propagates, so loadChannels is skipped.
        val wallet = try {
            walletManager.unbindWechat()
        } finally {
            // 重读缓存值刷新 UI（含失败路径）。
            _state.update { it.copy(wallet = walletManager.walletFlow.value) }
        }
        // This runs only after a successful unbind; if it throws, the caller gets no wallet even
        // though the unbind succeeded.
        loadChannels()
        return wallet
    }

    /** 更新金额输入；有待恢复记录时锁定输入。 */
    fun setAmountInput(value: String) {
        if (_state.value.hasPending()) return
        _state.update { it.copy(amountInput = value) }
    }

    /**
     * 先重载待恢复记录并据此申请提现，再经 [walletManager] 提交；受理后清空金额输入，提交结束后刷新 UI 钱包。
     *
     * @param platform 客户端平台标识。
     * @return [WithdrawalResult]，用于 UI 翻译提示与恢复态。
     */
    suspend fun withdraw(
        amount: BigDecimal,
        platform: Int,
        channel: WalletWithdrawalChannel?,
        authorize: suspend (authInfo: String) -> AlipayAuthorizationResult,
    ): WithdrawalResult {
        // Example: a pending record of 10.00 on platform 1, with no failure and not sent, called
        // with 10.0 and platform 1, gives newRequest false, because compareTo ignores scale. The
        // same call with 20 gives true. Any record with a failure always gives true, and no record
        // gives false.
        val pending = walletManager.loadPendingWithdrawal()
        // 无待恢复记录，或记录无失败且（已提交或金额与平台一致）时沿用现有记录。
        val newRequest = !(pending == null ||
            pending.failure == null && (pending.sent ||
                pending.request.amount.compareTo(amount) == 0 && pending.request.platform == platform))
        // This call sits outside the try, so if it throws, the wallet is not refreshed.
        walletManager.requestWithdrawal(
            amount = amount,
            newRequest = newRequest,
            platform = platform
        )
        try {
            val result = walletManager.withdraw(channel, authorize)
            // Only Accepted clears the input; any other result keeps the typed amount so the user
            // can retry.
            if (result is WithdrawalResult.Accepted) _state.update { it.copy(amountInput = "") }
            return result
        } finally {
            // This runs on success, failure and cancellation, so the UI wallet always matches the
            // manager's cache after a submission.
            _state.update { it.copy(wallet = walletManager.walletFlow.value) }
        }
    }

    /**
     * 有可提现余额时，用当前有效可用余额预填金额输入；有待恢复记录时不改输入。
     */
    fun fillActiveAmount() {
        val current = _state.value
        if (current.hasPending()) return
        // A null wallet or a null flag counts as no withdrawable balance, and a null activeAmount
        // leaves the input unchanged.
        if (current.wallet?.hasWithdrawableBalance == true) {
            current.wallet?.activeAmount?.let { value ->
                _state.update { it.copy(amountInput = value.formatAmount()) }
            }
        }
    }
}
