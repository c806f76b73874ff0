/*
 * Runs a wallet screen that shows balances, the bound Alipay and WeChat accounts and a withdrawal
 * amount field, and draws all of it from WalletViewModel's state in renderState. Each user action
 * goes through launchAction, which allows one coroutine at a time in activeJob and, when it ends,
 * reloads any pending withdrawal and redraws. Steps that hand off to an outside payment app run
 * inside runWithLoading, which sets pendingMessageRes and turns on the back callback, so back
 * presses and loading cancels ask for confirmation first. Dialogs feed their answers back into the
 * coroutine through CompletableDeferred. onDestroyView clears this shared state before the view
 * goes away.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.error.AppException
import app.logging.CrashLogger
import app.logging.getErrorMessage
import app.logging.hideKeyboard
import app.logging.setDebouncedClickListener
import com.dx.show.R
import app.toast.ToastHelper
import app.wallet.withdrawal.AuthorizationOutcome
import app.wallet.withdrawal.WithdrawalAmountValidator
import app.wallet.withdrawal.WithdrawalResult
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.payment.AlipayAuthorizationResult
import com.dx.show.app.core.util.ConfirmDialogs
import com.dx.show.app.core.wallet.awaitWalletSdkResult
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import com.dx.show.app.viewmodel.WalletUiState
import com.dx.show.app.viewmodel.WalletViewModel
import com.dx.show.app.viewmodel.formatAmount
import com.dx.show.databinding.DialogWalletWithdrawalAccountBinding
import com.dx.show.databinding.FragmentWalletBinding
import com.dx.show.databinding.ItemWalletWithdrawalAccountBinding
import insets.WindowInsets
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wechat.transfer.ConfirmResult
import wechat.transfer.SendResult

class WalletFragment : BaseFragment<WalletViewModel, FragmentWalletBinding>() {
    companion object {
        /**
         * Whole-string match: digits, then an optional dot with up to two digits, so "12.34",
         * "12.", ".5" and "" pass and "12.345" fails.
         */
        val amountPattern = Regex("\\d*(\\.\\d{0,2})?")
    }

    var isRootPage: Boolean = false
    val hasBackHandler: Boolean = true
    var showBottomNavigation: Boolean = false
    /**
     * The one running action. Every entry point checks isActive and drops new actions rather than
     * queueing them, and finally blocks compare against it to learn whether they still own the
     * screen.
     */
    private var activeJob: Job? = null
    /**
     * Non-null only inside runWithLoading. While set, back presses and loading cancels open the
     * confirmation prompt instead of cancelling the job outright.
     */
    private var pendingMessageRes: Int? = null
    /**
     * Holds the cancel confirmation dialog, not the loading overlay. It is non-null only while
     * that prompt is open, which stops a second prompt from stacking.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Base paddings are captured once, so each insets update adds to the original value instead of
     * piling onto earlier insets.
     */
    private var toolbarPaddingTop = 0
    private var contentPaddingBottom = 0
    /**
     * Starts disabled, so system back navigates normally until runWithLoading turns it on.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showCancelPendingDialog()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        toolbarPaddingTop = binding.layoutTop.paddingTop
        contentPaddingBottom = binding.scrollView.paddingBottom
        // Tied to viewLifecycleOwner, so the callback is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        // The toolbar back button follows the same rule as system back: confirm while an external
        // step is pending, otherwise navigate up.
        binding.iconLeft.setDebouncedClickListener { if (pendingMessageRes != null) showCancelPendingDialog() else navigateUp() }
        binding.noteText.setDebouncedClickListener { navigateCurrent(R.id.action_nav_wallet_to_nav_transaction_list) }
        binding.layoutFour.setDebouncedClickListener { bindAlipay() }
        // Binding is offered only while WeChat is unbound. Unbinding goes through statusText.
        binding.layoutTwo.setDebouncedClickListener { if (viewModel.state.value.wallet?.wechatBound != true) bindWeChat() }
        binding.statusText.setDebouncedClickListener { unbindWeChat() }
        binding.valueText.setDebouncedClickListener { viewModel.fillActiveAmount() }
        binding.amountText.setDebouncedClickListener { onWithdrawClicked() }
        binding.hintText.setDebouncedClickListener { loadWalletData() }
        // Tapping the detail line retries the load only when no wallet has loaded yet.
        binding.detailText.setDebouncedClickListener { if (viewModel.state.value.wallet == null) loadWalletData() }
        // Rejects edits that would leave more than two decimal places
        binding.searchInput.filters = binding.searchInput.filters + InputFilter { source, start, end, dest, dstart, dend ->
            val value = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            // Returning null accepts the edit. Returning "" replaces the inserted text with
            // nothing, so "1.234" is refused and "1.23" stays.
            if (value.matches(amountPattern)) null else ""
        }
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit is pushed to the view model. renderState writes text back only when it
            // differs, which keeps this from looping.
            override fun afterTextChanged(s: Editable?) = viewModel.setAmountInput(s.toString())
        })
        binding.refreshLayout.apply {
            setContentScrollTarget(binding.scrollView)
            setLoadMoreEnabled(false)
            setOnRefreshListener { loadWalletData(fromPull = true) }
        }
        observeInsets()
        // Draws the current state right away, before the RESUMED collector in initData starts
        // delivering.
        renderState(viewModel.state.value)
    }

    override fun initData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while resumed. Updates missed in other states are caught up when the
            // collector restarts.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { renderState(it) }
            }
        }
        loadWalletData()
    }

    private fun observeInsets() {
        collectEventFlow { insets: WindowInsets ->
            applyHeaderPadding(binding.layoutTop, toolbarPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.scrollView, contentPaddingBottom)
        }
    }

    private fun loadWalletData(fromPull: Boolean = false) {
        // A pull-to-refresh during another action only stops the spinner, because launchAction
        // would drop the request anyway.
        if (activeJob?.isActive == true) {
            if (fromPull) binding.refreshLayout.stopRefreshing()
            return
        }
        // No loading overlay here. The pull spinner or renderState's placeholders show progress
        // instead, since renderState treats a null wallet during an action as loading.
        launchAction(message = R.string.wallet_loading, showLoading = false) { viewModel.refresh() }
    }

    private fun bindAlipay() {
        val state = viewModel.state.value
        // Needs a platform 1 channel. It is a no-op when that channel is missing or Alipay is
        // already bound.
        val channel = state.findChannelByPlatform(1) ?: return
        if (state.wallet?.alipayBound == true) return
        launchAction(message = R.string.wallet_binding_alipay) {
            runWithLoading(R.string.wallet_binding_alipay) {
                // Nests three levels: launchAction, then runWithLoading, then the authorization
                // callback, which is the String overload of submitWithdrawal and runs its own
                // runWithLoading.
                viewModel.bindAlipay(channel) { request ->
                    submitWithdrawal(request, R.string.wallet_binding_alipay)
                }
            }
        }
    }

    private fun bindWeChat() {
        val channel = viewModel.state.value.findChannelByPlatform(2) ?: return
        // toastOnSuccess is true here, so a successful bind shows a message. The withdrawal path
        // calls authorizeChannel silently.
        launchAction(message = R.string.wallet_binding_wechat) { authorizeChannel(channel, toastOnSuccess = true) }
    }

    private fun unbindWeChat() {
        // Checked before the confirm dialog opens, so no prompt appears while another action runs.
        if (activeJob?.isActive == true) return
        if (viewModel.state.value.wallet?.wechatBound != true) return
        showConfirmDialog(
            getString(R.string.wallet_disconnect_title),
            getString(R.string.wallet_disconnect_message)
        ) { launchAction(message = R.string.wallet_disconnecting_wechat) { viewModel.unbindWechat() } }
    }

    /**
     * Works in two modes. With a pending withdrawal the button is labelled wallet_reverse and
     * resubmits the stored request. Otherwise it validates the input, refreshes, validates again,
     * asks for a channel, authorizes WeChat channels and then submits.
     */
    private fun onWithdrawClicked() {
        if (activeJob?.isActive == true) return
        val state = viewModel.state.value
        if (state.hasPending()) {
            state.pending?.let { pending ->
                launchAction(message = R.string.wallet_processing) {
                    submitWithdrawal(pending.request.amount, pending.request.platform)
                }
            }
            return
        }
        // Empty input or a lone "." parses to null and shows the invalid-amount toast.
        val amount = state.amountInput.toBigDecimalOrNull()
        if (amount == null) {
            ToastHelper.showToast(getString(R.string.wallet_enter_valid_amount), ToastType.Confirmation)
            return
        }
        val wallet = state.wallet ?: return
        // The validator returns an error message or null. This first check uses the cached wallet,
        // so obvious errors appear without a network round trip.
        WithdrawalAmountValidator.validateWithdrawal(wallet, amount)?.let { error ->
            ToastHelper.showToast(error, ToastType.Confirmation)
            return
        }
        launchAction(message = R.string.wallet_processing) {
            // Reloads balance and channels before committing, so the checks below use current
            // server data.
            viewModel.refresh()
            val freshState = viewModel.state.value
            if (freshState.channels.isNullOrEmpty()) {
                ToastHelper.showToast(getString(R.string.wallet_no_withdrawal_channels), ToastType.Confirmation)
                return@launchAction
            }
            val freshWallet = freshState.wallet ?: return@launchAction
            // Validates again because the refreshed balance can differ from the one checked before
            // the refresh.
            WithdrawalAmountValidator.validateWithdrawal(freshWallet, amount)?.let {
                ToastHelper.showToast(it, ToastType.Confirmation)
                return@launchAction
            }
            // Null means the user cancelled, confirmed without choosing a channel, or the dialog
            // could not be shown.
            val selected = pickWithdrawalChannel(freshState, amount) ?: return@launchAction
            // Platform 2 must be authorized before submitting. Any outcome other than Authorized
            // stops here.
            if (selected.platform == 2 && !authorizeChannel(selected)) return@launchAction
            submitWithdrawal(amount, selected.platform, selected)
        }
    }

    private fun launchAction(
        message: Int,
        showLoading: Boolean = true,
        block: suspend () -> Unit
    ) {
        if (activeJob?.isActive == true) return
        val lifecycleOwner = viewLifecycleOwner
        lateinit var job: Job
        // Started lazily so activeJob is set before the body runs. lifecycleScope runs on the main
        // thread immediately, so an eagerly started body would reach renderState and the finally
        // checks while activeJob still held the old value.
        job = lifecycleOwner.lifecycleScope.launch(start = CoroutineStart.LAZY) {
            // Captured so the finally block can tell whether onDestroyView cleared or replaced
            // activeJob in the meantime.
            val currentJob = currentCoroutineContext().job
            try {
                renderState(viewModel.state.value)
                if (showLoading) showRetryDialog(message)
                block()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                CrashLogger.error("Wallet", "stage=wallet_action_failed", error)
                ToastHelper.showToast(error.getErrorMessage(), ToastType.Confirmation)
                // Only this error code also triggers a channel reload, which shows its own toast
                // about the result.
                if (error is AppException && error.errorCode == "1815") refreshChannels()
            } finally {
                if (activeJob == currentJob) {
                    // NonCancellable lets the pending-withdrawal reload finish even when the
                    // action was cancelled, so the reverse button state stays correct.
                    withContext(NonCancellable) { restoreWithdrawal() }
                }
                // Checked again because restoreWithdrawal suspends, and the view may be destroyed
                // while it runs.
                if (activeJob == currentJob) {
                    // Cleared before renderState so operationActive reads false and the controls
                    // are enabled again.
                    activeJob = null
                    dismissFragmentLoading()
                    binding.refreshLayout.stopRefreshing()
                    // Skips drawing while not resumed. The RESUMED collector draws the latest
                    // state when the screen returns.
                    if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        renderState(viewModel.state.value)
                    }
                }
            }
        }
        activeJob = job
        job.start()
    }

    private suspend fun <T> runWithLoading(
        messageRes: Int,
        block: suspend () -> T
    ): T {
        // Saves and restores like a stack, because calls nest (bindAlipay wraps
        // submitWithdrawal, which wraps again). The inner call restores the outer
        // message and keeps back-confirmation enabled. Only the outermost call dismisses the
        // cancel prompt.
        val previousJob = activeJob
        val previousMessage = pendingMessageRes
        pendingMessageRes = messageRes
        backCallback.isEnabled = true
        try {
            return block()
        } finally {
            // A changed activeJob means onDestroyView already reset everything, so nothing is
            // restored. For example, outer A then inner B: the inner finally restores A and keeps
            // back enabled, and the outer finally restores null, disables back and closes any open
            // prompt.
            if (activeJob == previousJob) {
                pendingMessageRes = previousMessage
                backCallback.isEnabled = previousMessage != null
                if (previousMessage == null) {
                    loadingDialog?.dismiss()
                    loadingDialog = null
                }
            }
        }
    }

    fun showRetryDialog(messageRes: Int) {
        // The loading overlay routes both back and cancel through pendingMessageRes. While an
        // external step is pending they ask for confirmation; otherwise they cancel the active job
        // directly.
        showFragmentLoading(
            message = getString(messageRes),
            onBackPressed = {
                if (pendingMessageRes != null) {
                    showCancelPendingDialog()
                } else {
                    activeJob?.cancel()
                }
            },
            onCancel = {
                if (pendingMessageRes != null) {
                    // Shows the overlay again with the same message, then opens the prompt, so
                    // declining the prompt leaves the overlay in place.
                    showRetryDialog(messageRes)
                    showCancelPendingDialog()
                } else {
                    activeJob?.cancel()
                }
            }
        )
    }

    private fun showCancelPendingDialog() {
        // Keeps the job that was running when the prompt opened, so confirming cancels that job
        // and not a later one.
        val job = activeJob ?: return
        // Opens the prompt only for a live job inside runWithLoading, and never while a prompt is
        // already showing.
        if (!job.isActive || pendingMessageRes == null || loadingDialog?.isShowing == true) return
        loadingDialog = ConfirmDialogs.showConfirmDialog(
            activity = requireActivity(),
            message = getString(R.string.page_cancel_loading_title) + "\n" +
                getString(R.string.page_cancel_loading_message),
            cancelText = getString(R.string.cancel),
            confirmText = getString(R.string.page_cancel_loading_confirm),
            onConfirm = {
                loadingDialog = null
                job.cancel()
            },
            onCancel = { loadingDialog = null }
        )
    }

    suspend fun submitWithdrawal(
        value: String,
        defaultMessage: Int
    ): AlipayAuthorizationResult = runWithLoading(R.string.wallet_binding_alipay) {
        val result = awaitWalletSdkResult(
            requireActivity(),
            { dismissFragmentLoading() },
            { isAdded },
            { viewModel.authorizeAlipay(requireActivity(), value) }
        )
        // Throws if the job was cancelled while the outside app was open, so nothing further runs
        // for a cancelled action.
        currentCoroutineContext().ensureActive()
        // The first lambda above dismisses the overlay, so on success it is shown again with the
        // caller's message for the remaining work.
        if (result is AlipayAuthorizationResult.Authorized) showRetryDialog(defaultMessage)
        result
    }

    /**
     * Runs from launchAction's finally. Failures are logged and toasted here rather than thrown,
     * so they do not replace the action's own result.
     */
    suspend fun restoreWithdrawal() {
        try {
            viewModel.loadPendingWithdrawal()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            CrashLogger.error("Wallet", "stage=restore_withdrawal_failed", error)
            ToastHelper.showToast(error.getErrorMessage(), ToastType.Confirmation)
        }
    }

    private suspend fun pickWithdrawalChannel(
        state: WalletUiState,
        amount: BigDecimal
    ): WalletWithdrawalChannel? {
        // Hides the overlay and keyboard so the bottom dialog is not covered.
        dismissFragmentLoading()
        binding.searchInput.hideKeyboard()
        binding.searchInput.clearFocus()
        val dialogBinding = DialogWalletWithdrawalAccountBinding.inflate(layoutInflater)
        val selected = CompletableDeferred<WalletWithdrawalChannel?>()
        // A mutable holder shared by the item click lambdas and the confirm lambda.
        val selectedChannel = Ref.ObjectRef<WalletWithdrawalChannel?>()
        // Inflates one row per channel directly into llAccount. A null channel list gives an empty
        // dialog.
        val items = (state.channels ?: emptyList()).map { channel ->
            channel to ItemWalletWithdrawalAccountBinding.inflate(
                layoutInflater,
                dialogBinding.llAccount,
                true
            ).apply {
                subtitle.text = channel.name
                val wallet = state.wallet
                val isWeChat = channel.platform == 2
                icon.setImageResource(if (isWeChat) R.drawable.ic_wechat else R.drawable.ic_alipay)
                title.text = when {
                    isWeChat && wallet?.wechatBound == true -> {
                        // Joins the non-blank nickname and account with a space. A nickname "A"
                        // with a null account gives "A". If both are blank, the bound fallback
                        // string is used.
                        listOf(wallet.wechatNickname, wallet.wechatAccount)
                            .filter { it.isNullOrBlank().not() }
                            .joinToString(" ")
                            .ifBlank { getString(R.string.wallet_wechat_bound) }
                    }

                    isWeChat.not() && wallet?.alipayBound == true -> {
                        wallet.alipayAccount?.takeIf { it.isNotBlank() }
                            ?: getString(R.string.wallet_alipay_bound)
                    }

                    else -> getString(R.string.wallet_bind_required)
                }
            }
        }
        // A tap records the channel and marks only that row as selected.
        items.forEach { (channel, itemBinding) ->
            itemBinding.root.setDebouncedClickListener {
                selectedChannel.element = channel
                items.forEach { (current, currentBinding) ->
                    currentBinding.root.isSelected = current == channel
                }
            }
        }
        dialogBinding.tvConfirm.text = getString(R.string.wallet_confirm_withdrawal, amount.formatAmount())
        dialogBinding.tvConfirm.setDebouncedClickListener {
            // Completes with whatever was tapped, which is null if no row was chosen, so the
            // caller stops.
            selected.complete(selectedChannel.element)
        }
        dialogBinding.tvCancel.setDebouncedClickListener { selected.complete(null) }
        val dialog = showBottomContentDialog(
            contentView = dialogBinding.root,
            onDismiss = { selected.complete(null) }
        ) ?: return null
        return try {
            selected.await()
        } finally {
            // Dismisses in finally so the dialog closes even if the coroutine is cancelled while
            // waiting. The onDismiss completion that follows has no effect.
            dialog.dismiss()
        }
    }

    /**
     * Passed to authorizeChannel as confirmRisk. It suspends until the user answers, and returns
     * false when the dialog cannot be shown.
     */
    suspend fun confirmWithdrawalRisk(): Boolean {
        dismissFragmentLoading()
        val deferred = CompletableDeferred<Boolean>()
        val dialog = ConfirmDialogs.showConfirmDialog(
            activity = requireActivity(),
            message = getString(R.string.wallet_withdrawal_risk_title) + "\n" +
                getString(R.string.wallet_withdrawal_risk_message),
            cancelText = getString(R.string.cancel),
            confirmText = getString(R.string.wallet_withdrawal_risk_accept),
            onConfirm = { deferred.complete(true) },
            onCancel = { deferred.complete(false) }
        ) ?: return false
        return try {
            // Accepting shows the overlay again with the WeChat message, because it was dismissed
            // before the dialog opened.
            deferred.await().also { accepted ->
                if (accepted) showRetryDialog(R.string.wallet_binding_wechat)
            }
        } finally {
            dialog.dismiss()
        }
    }

    private suspend fun authorizeChannel(
        channel: WalletWithdrawalChannel,
        toastOnSuccess: Boolean = false
    ): Boolean = runWithLoading(R.string.wallet_binding_wechat) {
        val outcome = viewModel.authorizeChannel(
            channel = channel,
            activityProvider = { requireActivity() },
            confirmRisk = { confirmWithdrawalRisk() },
            beforeLaunch = { dismissFragmentLoading() }
        )
        // Stops here if the action was cancelled during the outside flow, before any toast is
        // shown.
        currentCoroutineContext().ensureActive()
        when (outcome) {
            AuthorizationOutcome.Authorized -> {
                if (toastOnSuccess) ToastHelper.showMessage(getString(R.string.wallet_wechat_bind_success))
                true
            }

            AuthorizationOutcome.Cancelled -> {
                false
            }

            is AuthorizationOutcome.WeChatUnavailable -> {
                val sendResult = outcome.result
                // Shows a specific result message when one exists, and otherwise a generic
                // pending-confirmation toast.
                if (sendResult != null) {
                    showAuthResult(sendResult)
                } else {
                    ToastHelper.showToast(
                        getString(R.string.wallet_wechat_confirmation_pending),
                        ToastType.Confirmation
                    )
                }
                false
            }

            is AuthorizationOutcome.WeChatFailed -> {
                val messageRes = when (outcome.failure) {
                    // A user cancel maps to null, so it shows no toast.
                    SendResult.Cancelled -> null
                    SendResult.TimedOut -> R.string.wallet_wechat_timeout
                    SendResult.InvalidResponse -> R.string.wallet_wechat_invalid_request
                    SendResult.NotConfigured -> R.string.wallet_payment_not_configured
                    SendResult.NotInstalled -> R.string.wallet_wechat_not_installed
                    SendResult.Unsupported -> R.string.wallet_payment_unsupported
                    SendResult.Denied -> R.string.wallet_wechat_rejected
                    SendResult.Failed, SendResult.SendFailed -> R.string.wallet_wechat_confirm_failed
                }
                messageRes?.let {
                    ToastHelper.showToast(getString(it), ToastType.Confirmation)
                }
                false
            }
        }
    }

    private fun showAuthResult(result: ConfirmResult) {
        val messageRes = when (result) {
            ConfirmResult.PageShown -> R.string.wallet_wechat_confirmation_pending
            ConfirmResult.Cancelled -> R.string.wallet_wechat_cancelled
            ConfirmResult.NotConfigured -> R.string.wallet_payment_not_configured
            ConfirmResult.NotInstalled -> R.string.wallet_wechat_not_installed
            ConfirmResult.Unsupported -> R.string.wallet_payment_unsupported
            ConfirmResult.TimedOut -> R.string.wallet_wechat_timeout
            // These two results return early and show no toast.
            ConfirmResult.ReturnedWithoutResponse, ConfirmResult.Busy -> return
            ConfirmResult.InvalidRequest, ConfirmResult.SendFailed, ConfirmResult.Failed -> R.string.wallet_wechat_send_failed
        }
        ToastHelper.showToast(getString(messageRes), ToastType.Confirmation)
    }

    suspend fun submitWithdrawal(
        amount: BigDecimal,
        platform: Int,
        channel: WalletWithdrawalChannel? = null
    ) {
        // Shows the processing overlay before the view model call. The authorization callback
        // below may hide the overlay and show it again.
        showRetryDialog(R.string.wallet_processing)
        val result = viewModel.withdraw(amount, platform, channel) { request ->
            submitWithdrawal(request, R.string.wallet_processing)
        }
        when (result) {
            // An authorization cancel ends quietly.
            WithdrawalResult.AuthorizationCanceled -> Unit
            is WithdrawalResult.AuthorizationFailed -> {
                // Prefers the cause's error message and falls back to the failure's own message.
                val error = result.failure.cause
                ToastHelper.showToast(
                    error?.getErrorMessage() ?: result.failure.message,
                    ToastType.Confirmation
                )
            }

            is WithdrawalResult.Accepted -> {
                val receipt = result.receipt
                // Status 4 takes precedence and uses statusText or the rejected string. Next comes
                // a failed wallet refresh, then a completed transfer, and last statusText or the
                // pending string.
                val message = when {
                    receipt.status == 4 -> {
                        receipt.statusText?.takeIf { it.isNotBlank() } ?: getString(R.string.wallet_withdrawal_rejected)
                    }

                    result.walletRefreshError != null -> getString(R.string.wallet_withdrawal_refresh_failed)
                    receipt.isTransferred -> getString(R.string.wallet_withdrawal_success)
                    else -> receipt.statusText?.takeIf { it.isNotBlank() } ?: getString(R.string.wallet_withdrawal_pending)
                }
                ToastHelper.showMessage(message)
            }
        }
    }

    /**
     * Called after a failed action. The toast says whether channels are now available, and
     * failures are reported rather than thrown.
     */
    private suspend fun refreshChannels() {
        try {
            viewModel.loadChannels()
            ToastHelper.showToast(
                getString(
                    if (!viewModel.state.value.channels.isNullOrEmpty()) {
                        R.string.wallet_channels_refreshed
                    } else {
                        R.string.wallet_no_withdrawal_channels
                    }
                ),
                ToastType.Confirmation
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            CrashLogger.error("Wallet", "stage=withdrawal_channels_refresh_failed", error)
            ToastHelper.showToast(error.getErrorMessage(), ToastType.Confirmation)
        }
    }

    /**
     * Called from the collector, from initViews and at both ends of launchAction. Besides the
     * state it reads activeJob and isInitialized(), so it must run again whenever activeJob
     * changes.
     */
    private fun renderState(state: WalletUiState) = with(binding) {
        val placeholder = getString(R.string.wallet_value_placeholder)
        val wallet = state.wallet
        val operationActive = activeJob?.isActive == true
        // With a null wallet, placeholders show while an action runs or before isInitialized() is
        // true. Otherwise detailText offers a retry.
        val walletLoading = wallet == null && (!isInitialized() || operationActive)
        // The empty-channels hint appears only when idle, so it does not flash during a reload.
        val showChannelEmpty = !operationActive && isInitialized() && state.channels.isNullOrEmpty()

        frameOne.visibility = if (walletLoading) View.VISIBLE else View.GONE
        frameTwo.visibility = if (walletLoading) View.VISIBLE else View.GONE
        layoutThree.visibility = if (walletLoading) View.INVISIBLE else View.VISIBLE
        detailText.visibility = if (walletLoading) View.INVISIBLE else View.VISIBLE
        refreshLayout.setRefreshEnabled(!operationActive)
        layoutTwo.visibility = if (state.findChannelByPlatform(2) != null) View.VISIBLE else View.GONE
        layoutFour.visibility = if (state.findChannelByPlatform(1) != null) View.VISIBLE else View.GONE
        hintText.visibility = if (showChannelEmpty) View.VISIBLE else View.GONE
        // A null channel list invites a refresh. An empty list states that no channels exist.
        hintText.text = getString(
            if (state.channels == null) R.string.wallet_refresh_channels else R.string.wallet_no_withdrawal_channels
        )

        val wechatBound = wallet?.wechatBound == true
        val nickname = if (wechatBound) {
            wallet?.wechatNickname?.takeIf { it.isNotBlank() } ?: getString(R.string.wallet_wechat_bound)
        } else {
            getString(R.string.wallet_bind_wechat)
        }
        dateText.text = nickname
        iconRight.visibility = if (wechatBound) View.GONE else View.VISIBLE
        statusText.visibility = if (wechatBound) View.VISIBLE else View.GONE
        layoutTwo.isEnabled = !operationActive && !walletLoading
        statusText.isEnabled = !operationActive

        labelText.text = wallet?.totalAmount?.formatAmount() ?: placeholder
        subtitleText.text = getString(R.string.wallet_amount_format, wallet?.activeAmount?.formatAmount() ?: placeholder)
        balanceText.text = getString(R.string.wallet_amount_format, wallet?.frozenAmount?.formatAmount() ?: placeholder)
        detailText.text = when {
            // A pending withdrawal takes priority over the balance text.
            state.hasPending() -> getString(R.string.wallet_pending_withdrawal)
            wallet != null -> getString(R.string.wallet_value_amount, wallet.activeAmount!!.formatAmount())
            operationActive -> getString(R.string.wallet_loading)
            else -> getString(R.string.wallet_refresh_retry)
        }

        val alipayConnected = wallet?.alipayBound == true
        titleText.text = when {
            alipayConnected -> wallet?.alipayAccount?.takeIf { it.isNotBlank() } ?: getString(R.string.wallet_alipay_bound)
            else -> getString(R.string.wallet_bind_alipay)
        }
        iconMore.visibility = if (alipayConnected) View.GONE else View.VISIBLE
        countText.visibility = View.GONE
        layoutFour.isEnabled = !operationActive
        noteText.isEnabled = !operationActive
        // Amount entry is locked during actions, during loading and while a withdrawal is pending.
        searchInput.isEnabled = !operationActive && !walletLoading && !state.hasPending()
        valueText.isEnabled = !operationActive && !state.hasPending() && wallet?.hasWithdrawableBalance == true
        // Stays enabled with a pending withdrawal even when the wallet is null, so the reverse
        // action remains reachable.
        amountText.isEnabled = !operationActive && (wallet != null || state.hasPending())
        amountText.setText(if (state.hasPending()) R.string.wallet_reverse else R.string.wallet_withdrawal)
        // Writes only on a mismatch. An unconditional setText would move the cursor on every
        // keystroke and fire the TextWatcher again.
        if (searchInput.text.toString() != state.amountInput) {
            searchInput.setText(state.amountInput)
            searchInput.setSelection(state.amountInput.length)
        }
    }

    override fun onDestroyView() {
        binding.refreshLayout.setOnRefreshListener(null)
        binding.refreshLayout.release()
        // activeJob is cleared before cancelling, so the job's finally blocks and runWithLoading
        // see a different owner and do not touch the destroyed view.
        val job = activeJob
        activeJob = null
        job?.cancel()
        pendingMessageRes = null
        backCallback.isEnabled = false
        loadingDialog?.dismiss()
        loadingDialog = null
        dismissFragmentLoading()
        super.onDestroyView()
    }
}
