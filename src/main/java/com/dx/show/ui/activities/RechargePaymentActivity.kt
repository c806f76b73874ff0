/*
 * Drives the checkout for one recharge product: it loads the payment channels, creates or recovers
 * an order, launches Alipay (platform 1) or WeChat Pay (platform 2), and then polls until the
 * order is paid. All progress lives in mutable fields plus an immutable RechargeOrderAttempt that
 * is swapped on each change. Those fields are saved to the instance bundle, echoed to the caller
 * as a RESULT_CANCELED intent, and written to a draft store when a draft is attached. That lets an
 * interrupted checkout be restored and resumed. Three main-thread coroutine jobs (channel load,
 * payment, poll) coordinate through identity checks in their finally blocks and through the
 * closing flag.
 */
package com.dx.show.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.view.updatePadding
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.payment.AlipayPayResult
import com.dx.show.app.core.payment.AlipaySdk
import com.dx.show.app.core.payment.RechargeOrderAttempt
import com.dx.show.app.core.util.ConfirmDialogs
import com.dx.show.app.core.util.SessionId
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.RechargeChannelVO
import com.dx.show.app.data.model.entities.RechargeOrderVO
import com.dx.show.app.data.model.entities.RechargePayVO
import com.dx.show.app.data.repository.PendingPublishDraftStore
import com.dx.show.app.data.repository.RechargeRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityPaymentBinding
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.PendingShowPushPayment
import app.resources.StringIds as Strings
import app.toast.ToastHelper
import wechat.transfer.WeChatSdk
import java.util.UUID

/*
 * 秀推充值支付页面。
 */
class RechargePaymentActivity : BaseActivity<BaseViewModel, ActivityPaymentBinding>() {
    override val isFullScreen: Boolean = true
    override val isPaddingWithIme: Boolean = false

    /**
     * Stays enabled for the whole life of the page, so every back press goes through the exit
     * confirmation instead of finishing directly.
     */
    private val paymentBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            showExitConfirm()
        }
    }

    /**
     * Values frozen when pay is tapped, so the order, the parameter check and the SDK branch all
     * use the same product, channel and platform, even if fields change while the payment
     * coroutine is suspended.
     */
    data class PaySnapshot(
        val productId: Long,
        val channelId: Long,
        val requestNo: String,
        val videoId: Long?,
        val platform: Int,
    )

    /**
     * Read from the intent on every access. It is empty when no draft was passed, which disables
     * the session check in initPage.
     */
    private val draftId: String
        get() = intent.getStringExtra("publication_draft_id").orEmpty()
    private val draftAccountKey by lazy { intent.getStringExtra("publication_draft_account").orEmpty() }
    /**
     * Null unless both the account key and the draft id are non-blank. Every draft write, draft
     * lookup and markEditing call then becomes a no-op.
     */
    private val draftRepository by lazy {
        draftAccountKey
            .takeIf(String::isNotBlank)
            ?.takeIf { draftId.isNotBlank() }
            ?.let { PendingPublishDraftStore(this, it) }
    }
    /**
     * Placeholder with an empty request number. initPage replaces it before anything reads it.
     */
    private var orderAttempt = RechargeOrderAttempt("")
    private fun requireOrderNo(): String = orderAttempt.orderNo
    private val productId: Long
        get() = intent.getLongExtra("recharge_product_id", 0L)
    private val requestNo: String
        get() = intent.getStringExtra("recharge_request_no").orEmpty()
    /**
     * Zero or negative extras become null, so a caller that passes no video id and one that passes
     * 0 are treated alike.
     */
    private val videoId: Long?
        get() = intent.getLongExtra("recharge_video_id", 0L).takeIf { it > 0L }
    private var channelId: Long = 0L
    private var platform: Int = 0
    private var amount: String = ""
    private var productName: String = ""
    private var channels: List<RechargeChannelVO> = emptyList()
    private var paying: Boolean = false
    private var closing: Boolean = false
    private var sdkPaymentAttempted: Boolean = false
    private var paymentClicked: Boolean = false
    private var sdkPaymentSucceeded: Boolean = false
    private var pollingOnPause: Boolean = false
    private var resumeRequired: Boolean = false
    private var bottomPadding: Int = 0

    companion object {
        private const val PAY_STR_FIELD = "payStr"
        private const val ALIPAY_NETWORK_ERROR_CODE = "6002"

        /**
         * Stamps the current process session id so initPage can drop a draft-backed page restored
         * into a different session. The recovered-payment extras are added only when resuming a
         * stored payment, and they also set the resume flag.
         */
        fun buildIntent(
            context: Context,
            productId: Long,
            price: String,
            requestNo: String,
            channelId: Long,
            orderNo: String,
            orderRequested: Boolean,
            productName: String,
            videoId: Long? = null,
            draftId: String = "",
            draftAccountKey: String = "",
            recoveredPayment: PendingShowPushPayment? = null,
        ): Intent {
            return Intent(context, RechargePaymentActivity::class.java)
                .putExtra("recharge_product_id", productId)
                .putExtra("recharge_product_name", productName)
                .putExtra("recharge_amount", price)
                .putExtra("recharge_request_no", requestNo)
                .putExtra("recharge_channel_id", channelId)
                .putExtra("recharge_order_no", orderNo)
                .putExtra("recharge_order_requested", orderRequested)
                .putExtra("publication_draft_id", draftId)
                .putExtra("publication_draft_account", draftAccountKey)
                .putExtra("publication_process_session", SessionId.sessionId)
                .apply {
                    if (videoId != null) {
                        putExtra("recharge_video_id", videoId)
                    }
                    if (recoveredPayment != null) {
                        putExtra("resume_recharge_payment", true)
                        putExtra("recharge_payment_clicked", recoveredPayment.paymentClicked)
                        putExtra("recharge_platform", recoveredPayment.platform)
                        putExtra("recharge_order_status", recoveredPayment.status)
                        putExtra("recharge_pending_seen", recoveredPayment.hasPendingStatus)
                        putExtra("recharge_sdk_payment_attempted", recoveredPayment.sdkPaymentAttempted)
                        putExtra("recharge_sdk_payment_succeeded", recoveredPayment.sdkPaymentSucceeded)
                    }
                }
        }
    }

    override fun initPage(savedInstanceState: Bundle?) {
        // The saved bundle wins over the intent. For primitive keys, Bundle getters return 0 or
        // false instead of null, so once a bundle exists the intent fallbacks below apply only to
        // string keys.
        val restoredSession = savedInstanceState?.getString("publication_process_session")
            ?: intent.getStringExtra("publication_process_session")
        // A draft-backed page whose stored session differs from the live one is closed before any
        // state is read.
        if (draftId.isNotBlank() && restoredSession != null && restoredSession != SessionId.sessionId) {
            finish()
            return
        }
        channelId = savedInstanceState?.getLong("recharge_channel_id")
            ?: intent.getLongExtra("recharge_channel_id", 0L)
        val initialRequestNo = savedInstanceState?.getString("recharge_request_no") ?: requestNo
        val initialOrderNo = savedInstanceState?.getString("recharge_order_no")
            ?: intent.getStringExtra("recharge_order_no")
            .orEmpty()
        val initialOrderRequested = savedInstanceState?.getBoolean("recharge_order_requested")
            ?: intent.getBooleanExtra("recharge_order_requested", false)
        val initialStatus = savedInstanceState?.getInt("recharge_order_status")
            ?: intent.getIntExtra("recharge_order_status", 0)
        val initialPendingStatusSeen = savedInstanceState?.getBoolean("recharge_pending_seen")
            ?: intent.getBooleanExtra("recharge_pending_seen", false)
        // A deadline of 0 means no poll was in progress when the state was saved.
        val restoredDeadline = savedInstanceState?.getLong("recharge_poll_deadline") ?: 0L
        orderAttempt = RechargeOrderAttempt(
            requestNo = initialRequestNo,
            orderNo = initialOrderNo,
            orderRequested = initialOrderRequested,
            status = initialStatus,
            hasPendingStatus = initialPendingStatusSeen,
            pollDeadlineMillis = restoredDeadline,
        )
        platform = savedInstanceState?.getInt("recharge_platform")
            ?: intent.getIntExtra("recharge_platform", 0)
        amount = savedInstanceState?.getString("recharge_amount")
            ?: intent.getStringExtra("recharge_amount")
            .orEmpty()
        productName = savedInstanceState?.getString("recharge_product_name")
            ?: intent.getStringExtra("recharge_product_name")
            .orEmpty()
        sdkPaymentAttempted = savedInstanceState?.getBoolean("recharge_sdk_payment_attempted")
            ?: intent.getBooleanExtra("recharge_sdk_payment_attempted", false)
        sdkPaymentSucceeded = savedInstanceState?.getBoolean("recharge_sdk_payment_succeeded")
            ?: intent.getBooleanExtra("recharge_sdk_payment_succeeded", false)
        paymentClicked = savedInstanceState?.getBoolean("recharge_payment_clicked")
            ?: intent.getBooleanExtra("recharge_payment_clicked", false)
        // Publishes a cancel result right away, so the caller gets the restored state even if the
        // user leaves at once.
        updateResult()

        // The original padding is captured once, so each insets callback adds the bar height to
        // that base instead of stacking on earlier updates.
        bottomPadding = binding.scrollView.paddingBottom
        observeSystemBarsState { insets ->
            binding.scrollView.updatePadding(bottom = bottomPadding + insets.bottom)
        }
        binding.methodLayout.setDebouncedClickListener {
            selectPlatform(1)
        }
        binding.couponLayout.setDebouncedClickListener {
            selectPlatform(2)
        }
        binding.totalText.setDebouncedClickListener {
            startPayment()
        }
        // Registered before the validity check below, so the callback exists even on the path that
        // finishes immediately.
        onBackPressedDispatcher.addCallback(this, paymentBackCallback)

        // This check uses the intent's request number, not the restored one. A page opened without
        // a product or a request number closes at once.
        if (productId <= 0L || requestNo.isBlank()) {
            finish()
            return
        }
        AlipaySdk.register(this)
        loadChannels()
        // A recovered payment whose pay button had been tapped goes straight to order recovery and
        // skips the plain deadline check.
        if (intent.getBooleanExtra("resume_recharge_payment", false) && paymentClicked) {
            recoverDraftOrder()
            return
        }
        // Restarts polling only when a poll deadline was restored.
        if (orderAttempt.pollDeadlineMillis > 0L) {
            startPolling()
        }
    }

    private var channelLoadJob: Job? = null
    private var paymentJob: Job? = null
    private var pollJob: Job? = null
    private var resetJob: Job? = null
    private var exitDialog: Dialog? = null

    private fun loadChannels() {
        // Marks the page busy so the pay button stays disabled until channels arrive.
        paying = true
        refreshViews()
        channelLoadJob = lifecycleScope.launch {
            try {
                channels = RechargeRepository.fetchChannels()
                // A preset channel keeps its id, and its platform is taken from the list when
                // found. Otherwise the first channel is chosen. For example, with channelId 0 and
                // channels [id 7 on platform 2, id 3 on platform 1], the page picks channel 7 on
                // platform 2.
                if (channelId > 0L) {
                    val selected = channels.firstOrNull { it.id == channelId }
                    platform = selected?.platform ?: platform
                } else {
                    val first = channels.firstOrNull()
                    channelId = first?.id ?: 0L
                    platform = first?.platform ?: 0
                }
                updateResult()
                if (channels.isEmpty()) {
                    ToastHelper.showToast(getString(Strings.noPaymentChannel), ToastType.Confirmation)
                }
            } catch (ignored: CancellationException) {
                throw ignored
            } catch (ex: Exception) {
                CrashLogger.error("RechargePayment", "Load channels failed", ex)
                ToastHelper.showToast(ex.message ?: getString(Strings.paymentFailed), ToastType.Confirmation)
            } finally {
                // Busy ends only if no payment coroutine is still running, so a load that finishes
                // mid-payment does not unlock the button.
                paying = paymentJob?.isActive == true
                refreshViews()
            }
        }
    }

    private fun startPayment() {
        if (paying || closing) return
        // An expired poll window discards the old attempt first, so the canPay check below sees a
        // fresh attempt.
        if (isPollExpired) {
            resetPaymentState()
        }
        if (!orderAttempt.canPay) return
        val snapshot = PaySnapshot(productId, channelId, orderAttempt.requestNo, videoId, platform)
        // Any earlier payment coroutine is cancelled. Its finally block then sees it is no longer
        // the current job and leaves the flags alone.
        paymentJob?.cancel()
        paying = true
        refreshViews()
        // Started lazily so paymentJob is assigned before the body runs. Without that, a body that
        // ends before its first suspension would fail the identity check in its own finally block.
        paymentJob = lifecycleScope.launch(start = CoroutineStart.LAZY) {
            try {
                // Waits for a pending reset to finish its draft write before this attempt records
                // new state.
                resetJob?.join()
                if (closing) return@launch
                // With no order yet, the order is created first. When createOrderAndPoll reports
                // the order is already paid or cannot be paid, no SDK is launched.
                if (requireOrderNo().isBlank()) {
                    ensurePaymentAvailable(snapshot.platform)
                    if (!orderAttempt.canPay || closing) return@launch
                    if (isPollExpired) {
                        resetPaymentState()
                        return@launch
                    }
                    // orderRequested is set and stored before the network call, so a restored page
                    // knows an order request may already exist.
                    orderAttempt = orderAttempt.copy(orderRequested = true)
                    paymentClicked = true
                    syncOrderState()
                    if (createOrderAndPoll(snapshot)) return@launch
                } else {
                    paymentClicked = true
                    syncOrderState()
                }
                // Each suspension can overlap a reset or an exit, so canPay, closing and the poll
                // deadline are checked again before the SDK step.
                if (!orderAttempt.canPay || closing) return@launch
                ensurePaymentAvailable(snapshot.platform)
                if (!orderAttempt.canPay || closing) return@launch
                if (isPollExpired) {
                    resetPaymentState()
                    return@launch
                }
                payWithOrder(snapshot)
            } catch (ignored: CancellationException) {
                throw ignored
            } catch (ex: Exception) {
                CrashLogger.error("RechargePayment", "Recharge payment failed", ex)
                ToastHelper.showToast(ex.message ?: getString(Strings.paymentFailed), ToastType.Confirmation)
            } finally {
                // Only the current payment coroutine clears the busy state. It then triggers one
                // poll, which does nothing if no order number exists yet.
                if (paymentJob == coroutineContext[Job]) {
                    paymentJob = null
                    pollingOnPause = false
                    paying = false
                    updateResult()
                    startPolling()
                    refreshViews()
                }
            }
        }
        paymentJob?.start()
    }

    private fun recoverDraftOrder() {
        // An order number already in the restored state only needs polling. Otherwise the order is
        // created again from the stored request number.
        if (requireOrderNo().isNotBlank()) {
            startPolling()
            return
        }
        paying = true
        refreshViews()
        paymentJob = lifecycleScope.launch(start = CoroutineStart.LAZY) {
            try {
                val order = RechargeRepository.createOrder(
                    productId = productId,
                    channelId = channelId,
                    requestNo = orderAttempt.requestNo,
                    videoId = videoId,
                )
                validateOrder(order)
                applyOrder(order)
                startPolling()
            } catch (ignored: CancellationException) {
                throw ignored
            } catch (ex: Exception) {
                CrashLogger.error("RechargePayment", "Recover pending draft order failed", ex)
                ToastHelper.showToast(ex.message ?: getString(Strings.paymentFailed), ToastType.Confirmation)
            } finally {
                if (paymentJob == coroutineContext[Job]) {
                    paymentJob = null
                    // Busy stays on while channels are still loading.
                    paying = channelLoadJob?.isActive == true
                    refreshViews()
                }
            }
        }
        paymentJob?.start()
    }

    private suspend fun ensurePaymentAvailable(paymentPlatform: Int) {
        // Only WeChat Pay (platform 2) has preconditions here. Each failed check throws a message
        // that the caller shows as a toast.
        if (paymentPlatform != 2) return
        try {
            val wechatSdk = WeChatSdk
            if (!wechatSdk.hasAppId()) throw IllegalStateException(getString(Strings.wechatAppIdMissing))
            if (!wechatSdk.isApiReady()) {
                // The loading dialog shows only while the WeChat API is not ready, and cancelling
                // it cancels the payment coroutine.
                showActivityLoading(onCancel = { paymentJob?.cancel() })
            }
            if (!wechatSdk.isAppInstalled(this)) throw IllegalStateException(getString(Strings.wechatNotInstalled))
            if (!wechatSdk.isPaySupported(this)) throw IllegalStateException(getString(Strings.wechatPayNotSupported))
        } finally {
            // Runs on both success and failure, so the loading dialog never outlives this check.
            dismissActivityLoading()
        }
    }

    private suspend fun syncOrderState(confirmedOrderId: Long? = null) {
        // Stores a full snapshot of the checkout in the draft so a later session can rebuild it
        // through buildIntent's recovered payment.
        val repository = draftRepository ?: return
        val payment = PendingShowPushPayment(
            productId = productId,
            channelId = channelId,
            requestNo = orderAttempt.requestNo,
            orderNo = requireOrderNo(),
            productName = productName,
            price = amount,
            platform = platform,
            status = orderAttempt.status,
            hasPendingStatus = orderAttempt.hasPendingStatus,
            paymentClicked = paymentClicked,
            sdkPaymentAttempted = sdkPaymentAttempted,
            sdkPaymentSucceeded = sdkPaymentSucceeded,
        )
        withContext(Dispatchers.IO) {
            repository.recordPayment(draftId, payment, confirmedOrderId)
        }
    }

    // 调起支付 SDK 前记录状态，以便返回页面时继续轮询
    private suspend fun markSdkPaymentStarted() {
        // pollingOnPause makes the pause caused by the SDK screen set resumeRequired, so onResume
        // polls once the user comes back.
        sdkPaymentAttempted = true
        sdkPaymentSucceeded = false
        pollingOnPause = true
        resumeRequired = false
        syncOrderState()
        updateResult()
    }

    private suspend fun queryPaidOrder(): Boolean {
        // Checks the local draft before asking the server. If the draft already holds a positive
        // promotion order id, the page finishes as paid with that id.
        val repository = draftRepository ?: return false
        val order = withContext(Dispatchers.IO) {
            repository.findDraft(draftId)
        } ?: return false
        val paidOrderId = order.promotionOrderId?.takeIf { it > 0L }
            ?: return false
        finishWithPaidOrder(paidOrderId, order.promotionProductName)
        return true
    }

    private suspend fun applyOrder(order: RechargeOrderVO, confirmedByServer: Boolean = false) {
        // Replaces the attempt with one built from the server order, then copies the display
        // fields from the order. toPlainString keeps the amount out of exponent notation.
        orderAttempt = orderAttempt.withOrder(order)
        platform = order.platform
        amount = order.price.toPlainString()
        productName = order.productName
        // A confirmed order id is stored only for orders synced by the poll that are paid. Orders
        // applied right after creation pass null.
        syncOrderState(confirmedOrderId = order.id.takeIf { confirmedByServer && order.isPaidShowPush() })
        updateResult()
        refreshViews()
    }

    private fun refreshViews() {
        // Skipped once closing, so coroutines ending after exit or destroy do not touch views.
        if (closing) return
        binding.priceText.text = productName
        binding.descriptionText.text = getString(Strings.rechargeAmountFormat, amount)
        binding.priceLayout.visibility = if (productName.isBlank()) View.GONE else View.VISIBLE
        // A payment row shows if any channel offers that platform or if it is the current
        // platform, so a restored platform stays visible before channels load.
        binding.methodLayout.visibility =
            if (channels.any { it.platform == 1 } ||
                platform == 1
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.couponLayout.visibility =
            if (channels.any { it.platform == 2 } ||
                platform == 2
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.dividerView.visibility =
            if (binding.methodLayout.visibility == View.VISIBLE &&
                binding.couponLayout.visibility == View.VISIBLE
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // After an order is requested, the platform is tied to that order and can no longer
        // change.
        val lockedForOrder = paying || orderAttempt.orderRequested || requireOrderNo().isNotBlank()
        binding.methodLayout.isEnabled = !lockedForOrder
        binding.couponLayout.isEnabled = !lockedForOrder
        // The two check boxes act as radio marks for platforms 1 and 2.
        binding.agreeCheckBox.isChecked = platform == 1
        binding.autoRenewCheckBox.isChecked = platform == 2
        binding.totalText.text =
            if (paying || !orderAttempt.canPay) getString(Strings.payUnavailable)
            else getString(Strings.confirmPayFormat, amount)
        // Paying also needs a selected channel and a platform of 1 or 2. The disabled button is
        // dimmed to 45% opacity.
        val payReady = !paying &&
            orderAttempt.canPay &&
            channelId > 0L &&
            platform in 1..2
        binding.totalText.isEnabled = payReady
        binding.totalText.alpha = if (binding.totalText.isEnabled) 1f else 0.45f
    }

    private fun selectPlatform(value: Int) {
        val lockedForOrder = paying || orderAttempt.orderRequested || requireOrderNo().isNotBlank()
        if (lockedForOrder) return
        // A platform with no channel is ignored. Otherwise the first channel for that platform is
        // chosen.
        val selectedChannel = channels.firstOrNull { it.platform == value } ?: return
        platform = value
        channelId = selectedChannel.id
        updateResult()
        refreshViews()
    }

    private fun startPolling() {
        // Each call runs a single check, not a loop. Repeated calls come from payment completion,
        // onResume and initPage, and calls made while a check is running are dropped.
        if (closing || requireOrderNo().isBlank()) return
        if (pollJob?.isActive == true) return
        // Uses elapsedRealtime, a monotonic clock that wall-clock changes do not shift. This
        // matches isPollExpired.
        orderAttempt = orderAttempt.startPolling(SystemClock.elapsedRealtime())
        // The order number is captured so the request matches the order current when the poll
        // began.
        val currentOrderNo = requireOrderNo()
        pollJob = lifecycleScope.launch {
            try {
                if (queryPaidOrder()) return@launch
                val order = RechargeRepository.syncOrder(currentOrderNo)
                validateOrder(order)
                applyOrder(order, confirmedByServer = true)
                if (order.isPaidShowPush()) {
                    finishWithOrder(order)
                }
            } catch (ignored: CancellationException) {
                throw ignored
            } catch (ex: Exception) {
                // Poll failures are only logged, with no toast. The next trigger simply tries
                // again.
                CrashLogger.error("RechargePayment", "Poll recharge order failed", ex)
            } finally {
                if (pollJob == coroutineContext[Job]) {
                    pollJob = null
                }
            }
        }
    }

    private fun buildResultIntent(): Intent {
        return Intent()
            .putExtra("recharge_product_id", productId)
            .putExtra("publication_draft_id", draftId)
            .putExtra("recharge_checkout_request_no", requestNo)
            .putExtra("recharge_request_no", orderAttempt.requestNo)
            .putExtra("recharge_channel_id", channelId)
            .putExtra("recharge_order_no", requireOrderNo())
            .putExtra("recharge_order_requested", orderAttempt.orderRequested)
            .putExtra("recharge_sdk_payment_attempted", sdkPaymentAttempted)
            .putExtra("recharge_sdk_payment_succeeded", sdkPaymentSucceeded)
    }

    private fun finishWithPaidOrder(paidOrderId: Long, paidProductName: String) {
        // closing is set first, so finally blocks and refreshViews of the jobs cancelled next do
        // nothing.
        closing = true
        // When called from inside the poll coroutine, this cancels that coroutine too.
        // Cancellation is cooperative, so the non-suspending setResult and finish below still run.
        cancelAllJobs()
        exitDialog?.dismiss()
        setResult(
            Activity.RESULT_OK,
            buildResultIntent()
                .putExtra("recharge_paid_order_id", paidOrderId)
                .putExtra("recharge_product_name", paidProductName)
        )
        finish()
    }

    private fun finishWithOrder(order: RechargeOrderVO) {
        finishWithPaidOrder(order.id, order.productName)
    }

    private fun cancelAllJobs() {
        channelLoadJob?.cancel()
        channelLoadJob = null
        paymentJob?.cancel()
        paymentJob = null
        pollJob?.cancel()
        pollJob = null
    }

    private fun updateResult() {
        // Skipped while finishing, so a late update cannot replace the RESULT_OK set by
        // finishWithPaidOrder.
        if (!isFinishing && !isDestroyed) {
            setResult(Activity.RESULT_CANCELED, buildResultIntent())
        }
    }

    private fun validateOrder(order: RechargeOrderVO) {
        // check throws IllegalStateException with the message below, and callers turn it into a
        // toast. The order number must match only when one is already known, so a freshly created
        // order passes with any number.
        check(
            order.id > 0L &&
                order.orderNo.isNotBlank() &&
                order.type == 2 &&
                order.subType == 3 &&
            order.productId == productId &&
                order.channelId == channelId &&
                (requireOrderNo().isBlank() || order.orderNo == requireOrderNo()) &&
                order.platform in 1..2
        ) { "秀推充值订单不匹配" }
    }

    override fun onDestroy() {
        // Set before cancelling, so the cancelled jobs' finally blocks and later view updates are
        // skipped.
        closing = true
        cancelAllJobs()
        exitDialog?.dismiss()
        exitDialog = null
        super.onDestroy()
    }

    override fun onPause() {
        // Only a pause after the SDK was launched counts, so ordinary pauses do not trigger a poll
        // on return.
        if (pollingOnPause) {
            resumeRequired = true
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (closing) return
        // An expired window on return discards the attempt instead of polling an order that is no
        // longer current.
        if (isPollExpired) {
            resetPaymentState()
            return
        }
        if (resumeRequired) {
            resumeRequired = false
            paying = channelLoadJob?.isActive == true
            startPolling()
            refreshViews()
        } else if (sdkPaymentAttempted && paymentJob == null) {
            startPolling()
        }
    }

    /**
     * True once the clock reaches the deadline, with 0 meaning no deadline. For example, a
     * deadline of 50000 is expired at an elapsed time of 50000 but not at 49999.
     */
    private val isPollExpired: Boolean
        get() = orderAttempt.pollDeadlineMillis > 0L &&
            SystemClock.elapsedRealtime() >= orderAttempt.pollDeadlineMillis

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the live session id, which initPage compares on restore.
        outState.putString("publication_process_session", SessionId.sessionId)
        outState.putBoolean("recharge_payment_clicked", paymentClicked)
        outState.putLong("recharge_channel_id", channelId)
        outState.putString("recharge_request_no", orderAttempt.requestNo)
        outState.putString("recharge_order_no", requireOrderNo())
        outState.putBoolean("recharge_order_requested", orderAttempt.orderRequested)
        outState.putInt("recharge_order_status", orderAttempt.status)
        outState.putBoolean("recharge_pending_seen", orderAttempt.hasPendingStatus)
        outState.putLong("recharge_poll_deadline", orderAttempt.pollDeadlineMillis)
        outState.putInt("recharge_platform", platform)
        outState.putString("recharge_amount", amount)
        outState.putString("recharge_product_name", productName)
        outState.putBoolean("recharge_sdk_payment_attempted", sdkPaymentAttempted)
        outState.putBoolean("recharge_sdk_payment_succeeded", sdkPaymentSucceeded)
        super.onSaveInstanceState(outState)
    }

    private fun showExitConfirm() {
        if (closing) return
        // Prevents stacking a second dialog on repeated back presses.
        if (exitDialog?.isShowing == true) return
        exitDialog = ConfirmDialogs.showConfirmDialog(
            activity = this,
            message = getString(Strings.exitPaymentMessage),
            cancelText = getString(Strings.cancel),
            confirmText = getString(Strings.exitPaymentConfirm),
            onConfirm = {
                cancelOrderAndExit()
            },
        )
    }

    /**
     * 生成新的支付请求号，取消轮询与支付任务并清除旧的订单状态。
     */
    private fun resetPaymentState() {
        // The old jobs are kept so the draft is reset only after they finish, so a late write from
        // a cancelled job cannot land after markEditing.
        val previousPoll = pollJob
        val previousPayment = paymentJob
        pollJob?.cancel()
        pollJob = null
        paymentJob?.cancel()
        paymentJob = null
        pollingOnPause = false
        resumeRequired = false
        paying = channelLoadJob?.isActive == true
        // A new random request number starts a separate order request, and clearing paymentClicked
        // stops this attempt from being resumed.
        orderAttempt = RechargeOrderAttempt(UUID.randomUUID().toString())
        paymentClicked = false
        // startPayment joins this job before creating the next order.
        resetJob = lifecycleScope.launch {
            previousPoll?.join()
            previousPayment?.join()
            draftRepository?.markEditing(draftId)
        }
        updateResult()
        refreshViews()
    }

    private fun cancelOrderAndExit() {
        if (closing) return
        // closing blocks any new payment, poll or view update while the draft is reset.
        closing = true
        val previousPoll = pollJob
        val previousPayment = paymentJob
        cancelAllJobs()
        orderAttempt = RechargeOrderAttempt(UUID.randomUUID().toString())
        lifecycleScope.launch {
            previousPoll?.join()
            previousPayment?.join()
            try {
                draftRepository?.markEditing(draftId)
            } catch (ignored: CancellationException) {
                throw ignored
            } catch (ex: Exception) {
                CrashLogger.error(
                    "RechargePayment",
                    "Clear discarded checkout request failed",
                    ex,
                )
            }
            // Finishes even if the draft reset failed, since that error is only logged.
            finish()
        }
    }

    /**
     * 拉取支付参数并调起微信/支付宝支付，之后同步订单状态并提示结果。
     */
    private suspend fun payWithOrder(snapshot: PaySnapshot) {
        val currentOrderNo = requireOrderNo()
        val payData: RechargePayVO = RechargeRepository.fetchPayParams(currentOrderNo)
        // Pay parameters for another order or platform are rejected before any SDK is launched.
        check(payData.orderNo == currentOrderNo && payData.platform == snapshot.platform) { "充值支付订单不匹配" }
        val params = payData.parameters ?: throw IllegalStateException("充值支付参数为空")
        // A reset or exit during the fetch aborts before the SDK is called.
        if (!orderAttempt.canPay || closing) return

        var resultMessage: Int? = null
        when (snapshot.platform) {
            1 -> {
                val payStr = params.get(PAY_STR_FIELD)?.asString.orEmpty()
                if (payStr.isBlank()) throw IllegalStateException("支付宝支付参数为空")
                // State is recorded before the SDK call, so if the process dies during payment the
                // draft and bundle still show an attempt that needs polling.
                markSdkPaymentStarted()
                // The Alipay call runs off the main thread.
                val result: AlipayPayResult = withContext(Dispatchers.IO) {
                    AlipaySdk.pay(this@RechargePaymentActivity, payStr)
                }
                sdkPaymentSucceeded = result.isSuccess
                // Order matters: cancellation wins, then the network error code. A result that is
                // neither successful nor processing counts as failed. Success or processing gives
                // null, which shows as "submitted".
                resultMessage = when {
                    result.isCanceled -> Strings.paymentCanceled
                    result.resultStatus == ALIPAY_NETWORK_ERROR_CODE -> Strings.alipayNetworkError
                    !result.isSuccess && !result.isProcessing -> Strings.paymentFailed
                    else -> null
                }
            }

            2 -> {
                coroutineScope {
                    resultMessage = WeChatSdk.startPay(this@RechargePaymentActivity, params)
                }
            }
        }

        // Writes the SDK outcome to the draft. The actual paid status comes from the poll started
        // in startPayment's finally block.
        syncOrderState()
        ToastHelper.showToast(
            getString(resultMessage ?: Strings.paymentSubmitted),
            if (resultMessage != null) ToastType.Confirmation else ToastType.Notice,
        )
    }

    /**
     * 创建充值订单；订单已支付或不可再支付时开始轮询并返回 true。
     */
    private suspend fun createOrderAndPoll(snapshot: PaySnapshot): Boolean {
        // Publishes orderRequested to the caller before the network call, so a page lost
        // mid-request still reports that an order may exist.
        updateResult()
        refreshViews()
        val order = RechargeRepository.createOrder(
            productId = snapshot.productId,
            channelId = snapshot.channelId,
            requestNo = snapshot.requestNo,
            videoId = snapshot.videoId,
        )
        validateOrder(order)
        applyOrder(order)
        // When no SDK step is needed, the caller gets true and skips payment. The poll then
        // finishes the page if the order is paid.
        if (order.isPaidShowPush() || !orderAttempt.canPay) {
            startPolling()
            return true
        }
        return false
    }
}

/**
 * Sends WeChat Pay the order's pay [params] and waits for its answer: null when it reports paid, else the text
 * saying why not (canceled, failed or not sent).
 */
private suspend fun WeChatSdk.startPay(context: Context, params: com.google.gson.JsonObject): Int? = coroutineScope {
    // Converts the server's JSON into the WeChat request, using this SDK's app id.
    val payReq = app.logging.GsonUtils.getSharedGson()
        .fromJson(params, com.dx.show.app.core.payment.WeChatPayParams::class.java)
        .toPayReq(appId)
    // Rejects a request that fails the WeChat SDK's own argument check without sending anything.
    if (!payReq.checkArgs()) return@coroutineScope Strings.paymentFailed
    // Started undispatched so the collector runs up to its first suspension before the request
    // goes out, and cannot miss a fast reply.
    val response = async(start = CoroutineStart.UNDISPATCHED) { PaymentResultCollector()() }
    // If the request cannot be sent, the waiting collector is cancelled so the scope can return.
    if (!sendRequest(context, payReq)) {
        response.cancel()
        return@coroutineScope Strings.paymentFailed
    }
    // Only ERR_OK counts as paid. User cancel has its own message, and every other code counts as
    // failed.
    when (response.await().errCode) {
        com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK -> null
        com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL -> Strings.paymentCanceled
        else -> Strings.paymentFailed
    }
}
