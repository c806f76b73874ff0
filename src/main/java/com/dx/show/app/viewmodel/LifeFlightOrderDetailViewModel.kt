/*
 * Drives a flight order detail screen. It loads one order by id, polls it every 20 seconds while
 * its status stays in the polling set, and lets the user confirm payment or cancel the order.
 * Every result is written into one MutableStateFlow of UI state, from which detailState derives
 * the layout the screen renders. One-off outcomes such as toasts, close requests and payment
 * readiness go out on a buffered event flow. Three job fields, for polling, confirmation and
 * cancellation, keep each action from running twice. Cancelling stops a running confirmation, and
 * confirming is refused while a cancellation is in progress.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightConfirmResultVO
import com.dx.show.app.data.model.entities.FlightIssueConfirmRequest
import com.dx.show.app.data.model.entities.FlightOrderCancelRequest
import com.dx.show.app.data.model.entities.FlightOrderDetailRequest
import com.dx.show.app.data.model.entities.FlightOrderDetailVO
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import app.error.LoadingEntity as LoadingEvent
import app.logging.CrashLogger as Logger2
import app.resources.ResourceIds2

/**
 * Shows one order at a time: loading a different id discards the whole state of the previous
 * order.
 */
class LifeFlightOrderDetailViewModel : BaseViewModel() {

    /**
     * Most changes go through update, which retries on contention. The exception is loadOrder's
     * reset for a new id, which replaces the whole state.
     */
    private val mutableUiState = MutableStateFlow(LifeFlightOrderDetailUiState())
    val uiState: StateFlow<LifeFlightOrderDetailUiState> = mutableUiState.asStateFlow()
    /**
     * Emits only when the mapped layout is not equal to the previous one. Eagerly keeps value
     * current with no subscriber, and the initial value is computed from the starting state.
     */
    val detailState: StateFlow<LifeFlightOrderDetailLayoutState> = mutableUiState
        .map { it.toLayoutState() }
        .distinctUntilChanged()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = mutableUiState.value.toLayoutState()
        )

    /**
     * With replay 0, events emitted while nobody collects are dropped. With a collector present,
     * the 4 extra slots let tryEmit from non-suspending callers succeed without waiting.
     */
    private val mutableEvents = MutableSharedFlow<LifeFlightOrderDetailEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<LifeFlightOrderDetailEvent> = mutableEvents.asSharedFlow()

    /**
     * Each job field is checked with isActive before launching, so a repeated call is ignored
     * while its job still runs.
     */
    private var loadJob: Job? = null
    private var confirmJob: Job? = null
    private var cancelJob: Job? = null

    override fun onCleared() {
        cancelJobs()
        super.onCleared()
    }

    /**
     * Example: loadOrder(" A1 ") trims to A1. If A1 is shown and its poll is active, the call
     * returns. A new id resets state to loading for A1. The same id with a finished poll shows
     * loading only when no detail is cached. Both paths restart polling.
     */
    fun loadOrder(orderId: String) {
        val normalizedId = orderId.trim()
        if (normalizedId.isBlank()) {
            // tryEmit is used because this function does not suspend; the event is lost if the
            // buffer is full or nobody collects.
            mutableEvents.tryEmit(
                LifeFlightOrderDetailEvent.CloseWithError(messageRes = ResourceIds2.orderIdEmpty)
            )
            return
        }
        val currentState = mutableUiState.value
        if (currentState.orderId == normalizedId && loadJob?.isActive == true) {
            return
        }
        if (currentState.orderId != normalizedId) {
            // A fresh state drops the previous order's detail, confirm result and flags, so none
            // of them carry over to the new id.
            mutableUiState.value = LifeFlightOrderDetailUiState(
                orderId = normalizedId,
                isLoadingDetail = true
            )
        } else {
            mutableUiState.update { state ->
                state.copy(isLoadingDetail = state.detail == null)
            }
        }
        startPolling(normalizedId)
    }

    /**
     * While polling runs, a one-off fetch updates the detail without resetting the 20-second
     * cycle. Once polling has ended, by status or by error, it is started again. It then stops
     * after one fetch if the status still needs no polling.
     */
    fun refreshOrder() {
        val orderId = mutableUiState.value.orderId
        if (orderId.isBlank()) return
        if (loadJob?.isActive == true) {
            refreshDetail()
            return
        }
        startPolling(orderId)
    }

    /**
     * Called by confirmPayment after canPay is 1, and its exceptions reach that caller's catch.
     * The returned flag decides between IssueConfirmReady and a pay-unavailable toast.
     */
    private suspend fun fetchOrderDetail(orderId: String): Boolean {
        val detail = FlightRepository.getOrderDetail(FlightOrderDetailRequest(orderId))
        mutableUiState.update { state ->
            state.copy(
                detail = detail,
                isLoadingDetail = false,
                isPollingDetail = detail.shouldPollDetail()
            )
        }
        return detail.isPaymentActionVisible()
    }

    /**
     * Replaces only detail and leaves both loading flags alone; failures are logged without a
     * toast. It is not kept in a job field, so overlapping calls can run and the last to finish
     * wins.
     */
    private fun refreshDetail() {
        val orderId = mutableUiState.value.orderId
        if (orderId.isBlank()) return
        viewModelScope.launch {
            // runCatching also catches CancellationException, which is rethrown so cancellation is
            // not logged as a failure.
            runCatching { FlightRepository.getOrderDetail(FlightOrderDetailRequest(orderId)) }
                .onSuccess { detail ->
                    mutableUiState.update { state ->
                        state.copy(detail = detail)
                    }
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    Logger2.w(error)
                }
        }
    }

    /**
     * Cold flow: nothing is fetched until collected. It fetches at once, then every 20 seconds,
     * emitting each detail. When it ends normally, the last emitted detail is the first one whose
     * status is outside POLLING_ORDER_STATUSES. A failing fetch throws out of the flow.
     */
    private fun observeOrderDetail(orderId: String): Flow<FlightOrderDetailVO> = flow {
        while (currentCoroutineContext().isActive) {
            currentCoroutineContext().ensureActive()
            val detail = FlightRepository.getOrderDetail(FlightOrderDetailRequest(orderId))
            emit(detail)
            if (!detail.shouldPollDetail()) {
                break
            }
            delay(20_000L)
        }
    }

    /**
     * The previous loop is cancelled before the new one starts. On viewModelScope it stops at its
     * next suspension point instead of writing further results.
     */
    fun startPolling(orderId: String) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                observeOrderDetail(orderId).collect { detail ->
                    mutableUiState.update { state ->
                        state.copy(
                            detail = detail,
                            isLoadingDetail = false,
                            isPollingDetail = detail.shouldPollDetail()
                        )
                    }
                }
                // Reached only when the flow completes normally. The last collected update already
                // derived isPollingDetail from the final status.
                mutableUiState.update { state ->
                    state.copy(isPollingDetail = false)
                }
            } catch (error: Throwable) {
                // A cancelled poll, from a restart, clearOrder or cancelOrder, ends here without
                // logging or a toast.
                if (error is CancellationException) throw error
                Logger2.w(error)
                // A failure stops polling for good. refreshOrder, or loadOrder with the same id,
                // starts it again.
                mutableUiState.update { state ->
                    state.copy(
                        isLoadingDetail = false,
                        isPollingDetail = false
                    )
                }
                mutableEvents.emit(
                    LifeFlightOrderDetailEvent.Toast(
                        messageRes = ResourceIds2.loadDetailFailed,
                        message = error.message.orEmpty()
                    )
                )
            }
        }
    }

    /**
     * Stops polling and confirmation and sets the cached detail to status 2 locally, with no
     * server call. cancelJob keeps running, and a null detail stays null.
     */
    fun clearOrder() {
        loadJob?.cancel()
        loadJob = null
        confirmJob?.cancel()
        confirmJob = null
        mutableUiState.update { state ->
            state.copy(
                detail = state.detail?.copy(orderStatus = 2),
                isPollingDetail = false,
                isConfirmingPay = false
            )
        }
    }

    /**
     * Guards run in order: a running confirmation, a running cancellation (which gives a notice
     * toast), then detail usability and non-blank ids.
     */
    fun confirmPayment() {
        if (confirmJob?.isActive == true) return
        val state = mutableUiState.value
        if (state.isCancellingOrder) {
            mutableEvents.tryEmit(
                LifeFlightOrderDetailEvent.Toast(
                    messageRes = ResourceIds2.cancellingOrderNotice,
                    type = ToastType.Notice
                )
            )
            return
        }
        val ticketOrderId = state.displayOrderId
        // fallbackOrderId is used to refetch the detail. Example: orderId "" and displayOrderId
        // "T9" make both ids "T9".
        val fallbackOrderId = state.orderId.ifBlank { ticketOrderId }
        if (!state.isDetailUsable || ticketOrderId.isBlank() || fallbackOrderId.isBlank()) {
            mutableEvents.tryEmit(
                LifeFlightOrderDetailEvent.Toast(
                    messageRes = ResourceIds2.payUnavailable
                )
            )
            return
        }

        confirmJob = viewModelScope.launch {
            mutableUiState.update { current ->
                current.copy(isConfirmingPay = true)
            }
            showLoading(true, this)
            try {
                // Read again at the start of the coroutine, so a newer display id wins, with the
                // earlier value kept when it is now blank.
                val currentTicketOrderId =
                    mutableUiState.value.displayOrderId.ifBlank { ticketOrderId }
                // Up to 50 attempts, 3 s apart; only the last attempt is flagged
                repeat(50) { index ->
                    ensureActive()
                    // index runs 0 to 49, so index 49 is the fiftieth attempt. It alone sends
                    // terminateQuery 1 and is not followed by a delay. The worst case is 49 waits
                    // of 3 s, 147 s plus request time.
                    val isLastAttempt = index == 49
                    val confirmResult =
                        FlightRepository.confirmIssue(
                            FlightIssueConfirmRequest(
                                orderId = currentTicketOrderId,
                                terminateQuery = if (isLastAttempt) 1 else 0
                            )
                        )
                    // Every result is stored, including ones that do not allow payment.
                    mutableUiState.update { current ->
                        current.copy(issueConfirmResult = confirmResult)
                    }
                    // canPay 1 ends the loop with an outcome and 0 retries. Any other value, -1
                    // included, ends the loop with a close-with-error event.
                    when (confirmResult.canPay) {
                        1 -> {
                            val refreshedDetail = fetchOrderDetail(fallbackOrderId)
                            // canPay alone is not enough: the freshly fetched detail must also
                            // show the payment action, the same rule isPayableResult uses.
                            if (refreshedDetail) {
                                mutableUiState.update { current ->
                                    current.copy(isConfirmingPay = false)
                                }
                                mutableEvents.emit(
                                    LifeFlightOrderDetailEvent.IssueConfirmReady(
                                        confirmResult = confirmResult
                                    )
                                )
                            } else {
                                mutableUiState.update { current ->
                                    current.copy(isConfirmingPay = false)
                                }
                                mutableEvents.emit(
                                    LifeFlightOrderDetailEvent.Toast(
                                        messageRes = ResourceIds2.payUnavailable
                                    )
                                )
                            }
                            // Leaves both the repeat and the coroutine; the finally block below
                            // still runs.
                            return@launch
                        }

                        // After the last attempt answers 0 there is no delay, and the loop falls
                        // through to emitNotice.
                        0 -> if (!isLastAttempt) {
                            delay(3000L)
                        }

                        -1 -> {
                            emitNotice()
                            return@launch
                        }

                        else -> {
                            emitNotice()
                            return@launch
                        }
                    }
                }
                // Reached only when all 50 attempts answered canPay 0.
                emitNotice()
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                Logger2.w(error)
                mutableUiState.update { current ->
                    current.copy(isConfirmingPay = false)
                }
                mutableEvents.emit(
                    LifeFlightOrderDetailEvent.Toast(
                        messageRes = ResourceIds2.payConfirmFailed,
                        message = error.message.orEmpty()
                    )
                )
            } finally {
                // Runs on success, failure and cancellation. So the flag is cleared and the dialog
                // hidden even when cancelOrder or a dismissed dialog cancels the job.
                mutableUiState.update { current -> current.copy(isConfirmingPay = false) }
                showLoading(false)
            }
        }
    }

    /**
     * The reason is sent to the server and also stored in the local detail. Confirmation is
     * stopped and its dialog hidden before the id check, so even a call rejected for a blank id
     * ends confirmation.
     */
    fun cancelOrder(cancelReason: String = "用户取消订单") {
        if (cancelJob?.isActive == true) return
        val state = mutableUiState.value
        confirmJob?.cancel()
        confirmJob = null
        showLoading(false)

        // The server call uses displayOrderId, not the id that loadOrder stored.
        val orderId = state.displayOrderId
        if (orderId.isBlank()) {
            mutableEvents.tryEmit(
                LifeFlightOrderDetailEvent.Toast(messageRes = ResourceIds2.cancelOrderIdEmpty)
            )
            return
        }

        cancelJob = viewModelScope.launch {
            mutableUiState.update { current ->
                current.copy(isCancellingOrder = true)
            }
            try {
                FlightRepository.cancelFlightOrder(
                    FlightOrderCancelRequest(
                        orderId = orderId,
                        cancelReason = cancelReason
                    )
                )
                // Polling stops only after the server accepts the cancel. The detail is then set
                // to status 3 with the reason, so the screen changes before refreshDetail's fetch
                // replaces it.
                loadJob?.cancel()
                loadJob = null
                mutableUiState.update { current ->
                    current.copy(
                        isCancellingOrder = false,
                        isPollingDetail = false,
                        detail = current.detail?.copy(
                            orderStatus = 3,
                            cancelReason = cancelReason
                        )
                    )
                }
                mutableEvents.emit(LifeFlightOrderDetailEvent.OrderCancelled)
                // refreshDetail launches its own untracked coroutine, so the follow-up fetch
                // outlives cancelJob.
                refreshDetail()
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                Logger2.w(error)
                mutableUiState.update { current ->
                    current.copy(isCancellingOrder = false)
                }
                mutableEvents.emit(
                    LifeFlightOrderDetailEvent.Toast(
                        messageRes = ResourceIds2.cancelOrderFailed,
                        message = error.message.orEmpty()
                    )
                )
            }
        }
    }

    /**
     * Dismissing the loading dialog cancels [scope]: the confirmation's own, not viewModelScope, which the screen's
     * later loads and its cancel still need.
     */
    private fun showLoading(show: Boolean, scope: CoroutineScope? = null) {
        // Hiding sends an empty message and, unless a scope is passed, no scope.
        loadStatusChange.loading.tryEmit(
            LoadingEvent(
                1,
                if (show) "支付确认中，请稍候" else "",
                show,
                scope
            )
        )
    }

    /**
     * Resets isConfirmingPay and asks the screen to close, for every non-payable outcome of
     * confirmPayment.
     */
    private suspend fun emitNotice() {
        mutableUiState.update { current ->
            current.copy(isConfirmingPay = false)
        }
        mutableEvents.emit(
            LifeFlightOrderDetailEvent.CloseWithError(
                messageRes = ResourceIds2.issueConfirmUnavailable
            )
        )
    }

    /**
     * Also used by onCleared. Afterwards the isActive guards in confirmPayment and cancelOrder let
     * new runs start.
     */
    fun cancelJobs() {
        loadJob?.cancel()
        loadJob = null
        confirmJob?.cancel()
        confirmJob = null
        cancelJob?.cancel()
        cancelJob = null
    }

    /**
     * Without a detail, the status shows loading whenever the loading flag is set or an id is
     * known, so only the initial empty state shows the no-order label.
     */
    private fun LifeFlightOrderDetailUiState.toLayoutState(): LifeFlightOrderDetailLayoutState {
        val detail = detail ?: return LifeFlightOrderDetailLayoutState(
            statusText = LifeFlightOrderDetailText(
                resId = if (isLoadingDetail || orderId.isNotBlank()) {
                    ResourceIds2.loadingStatus
                } else {
                    ResourceIds2.noOrderStatus
                }
            ),
            statusTip = LifeFlightOrderDetailText(
                resId = ResourceIds2.noDetailTip
            )
        )

        // The payment action takes priority; the rebook and refund types apply only when it is not
        // visible.
        val actionType = detail.resolveActionType()
        val cancelling = isCancellingOrder
        val confirming = isConfirmingPay
        // Pay needs both flags clear, while cancel depends only on cancelling. Cancel stays usable
        // during confirmation, and cancelOrder then stops the confirmation.
        val actionEnabled = !confirming && !cancelling
        return LifeFlightOrderDetailLayoutState(
            statusText = detail.buildStatusLabel(),
            statusTip = detail.buildActionLabel(isPolling = isPollingDetail),
            statusActionVisible = detail.orderStatus == 3,
            payActionsVisible = actionType == PayActionType.PAY,
            rebookActionVisible = actionType == PayActionType.REBOOK,
            refundActionVisible = actionType == PayActionType.REFUND,
            cancelOrderTextRes = if (cancelling) {
                ResourceIds2.cancellingOrderButton
            } else {
                ResourceIds2.cancelOrderButton
            },
            payNowTextRes = if (confirming) {
                ResourceIds2.confirmingPayButton
            } else {
                ResourceIds2.payNowButton
            },
            cancelOrderEnabled = !cancelling,
            payNowEnabled = actionEnabled,
            cancelOrderAlpha = if (cancelling) 0.65f else 1f,
            payNowAlpha = if (actionEnabled) 1f else 0.65f
        )
    }

    /**
     * Checks the cached detail, whereas confirmPayment checks a freshly fetched one.
     */
    fun isPayableResult(confirmResult: FlightConfirmResultVO): Boolean {
        val state = mutableUiState.value
        return confirmResult.canPay == 1 && state.detail?.isPaymentActionVisible() == true
    }

    /**
     * Same status test that shows the status action in toLayoutState; returns false while no
     * detail is loaded.
     */
    fun isStatusPending(): Boolean {
        val vo = mutableUiState.value.detail ?: return false
        return vo.orderStatus == 3
    }

    /**
     * Tests the status only, while resolveActionType gives REBOOK only when the payment action is
     * not visible.
     */
    fun isStatusRebookable(): Boolean {
        val vo = mutableUiState.value.detail ?: return false
        return vo.orderStatus == 9
    }

    /**
     * Tests the status only, while resolveActionType gives REFUND only when the payment action is
     * not visible.
     */
    fun isStatusRefundable(): Boolean {
        val vo = mutableUiState.value.detail ?: return false
        return vo.orderStatus == 5
    }

    /**
     * Drives both whether observeOrderDetail continues and the isPollingDetail flag.
     */
    private fun FlightOrderDetailVO.shouldPollDetail(): Boolean {
        return orderStatus in POLLING_ORDER_STATUSES
    }

    /**
     * Statuses 1 to 11 each get their own label; any other value, 0 or negative included, gets the
     * shared fallback.
     */
    fun FlightOrderDetailVO.buildStatusLabel(): LifeFlightOrderDetailText {
        val resId = when (orderStatus) {
            1 -> ResourceIds2.orderStatus1Label
            2 -> ResourceIds2.orderStatus2Label
            3 -> ResourceIds2.orderStatus3Label
            4 -> ResourceIds2.orderStatus4Label
            5 -> ResourceIds2.orderStatus5Label
            6 -> ResourceIds2.orderStatus6Label
            7 -> ResourceIds2.orderStatus7Label
            8 -> ResourceIds2.orderStatus8Label
            9 -> ResourceIds2.orderStatus9Label
            10 -> ResourceIds2.orderStatus10Label
            11 -> ResourceIds2.orderStatus11Label
            else -> ResourceIds2.orderStatusOtherLabel
        }
        return LifeFlightOrderDetailText(resId = resId)
    }

    /**
     * Polling wins first. Status 1 is in the polling set, so with status 1 and seat 1 the polling
     * tip shows. The pay tip appears only once polling has stopped, by error or clearOrder.
     */
    fun FlightOrderDetailVO.buildActionLabel(isPolling: Boolean): LifeFlightOrderDetailText {
        if (isPolling) {
            return LifeFlightOrderDetailText(
                resId = ResourceIds2.statusTipPolling
            )
        }
        if (orderStatus == 1 && seatStatus == 1) {
            // Example: payExpireTime null or "  " trims to empty, which gives the pay tip without
            // an argument.
            val expireTime = payExpireTime.trimToEmpty()
            return if (expireTime.isNotBlank()) {
                LifeFlightOrderDetailText(
                    resId = ResourceIds2.statusTipPayBefore,
                    arg = expireTime
                )
            } else {
                LifeFlightOrderDetailText(
                    resId = ResourceIds2.statusTipPay
                )
            }
        }
        // Status checks come before the seat check. Status 5 with seat 2 gives the status 5 tip.
        return when {
            orderStatus == 3 -> {
                LifeFlightOrderDetailText(
                    resId = ResourceIds2.orderStatus3Tip
                )
            }

            orderStatus == 5 -> {
                LifeFlightOrderDetailText(
                    resId = ResourceIds2.orderStatus5Tip
                )
            }

            orderStatus == 9 -> {
                LifeFlightOrderDetailText(
                    resId = ResourceIds2.orderStatus9Tip
                )
            }

            seatStatus == 2 -> {
                LifeFlightOrderDetailText(
                    resId = ResourceIds2.seatStatus2Tip
                )
            }

            else -> {
                LifeFlightOrderDetailText(
                    resId = ResourceIds2.defaultStatusTip
                )
            }
        }
    }

    /**
     * Example: status 9 with the payment action visible resolves to PAY, not REBOOK.
     */
    fun FlightOrderDetailVO.resolveActionType(): PayActionType = when {
        isPaymentActionVisible() -> PayActionType.PAY
        orderStatus == 9 -> PayActionType.REBOOK
        orderStatus == 5 -> PayActionType.REFUND
        else -> PayActionType.HIDDEN
    }

    /**
     * null becomes "", and "  x " becomes "x".
     */
    fun String?.trimToEmpty(): String {
        return this?.trim().orEmpty()
    }

    companion object {
        // Order statuses for which the detail keeps being polled
        private val POLLING_ORDER_STATUSES = setOf(1, 4, 6, 8)
    }
}
