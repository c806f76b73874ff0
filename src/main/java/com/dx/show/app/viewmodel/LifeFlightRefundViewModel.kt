/*
 * Drives a flight refund screen: it loads an order's tickets, marks which ones can be refunded,
 * tracks the selected tickets and the application details, fetches refund fees and submits the
 * refund. Screen state is published through uiState, and one-off effects such as toasts, closing
 * the page or submit success go through events. loadTickets must run first, because it sets the
 * order id and ticket options that selection, fee queries and submission all read. Each new fee
 * fetch or load cancels queryJob, so a stale response cannot overwrite newer state. While
 * submitJob is active, changes to selection and application details are ignored.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FlightOrderDetailRequest
import com.dx.show.app.data.model.entities.FlightRefundFeeRequest
import com.dx.show.app.data.model.entities.FlightRefundFeeVO
import com.dx.show.app.data.model.entities.FlightRefundSubmitRequest
import com.dx.show.app.data.model.entities.FlightRefundTicketRequest
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.error.LoadingEntity as LoadingEvent
import com.dx.show.app.viewmodel.LifeFlightRefundTicketOption as RefundTicketOption
import app.logging.CrashLogger

class LifeFlightRefundViewModel : BaseViewModel() {
    private val mutableUiState = MutableStateFlow(FlightRefundUiState())
    val uiState: StateFlow<FlightRefundUiState> = mutableUiState.asStateFlow()

    /**
     * 本页的一次性 UI 事件，不做重放。
     */
    private val mutableEvents = MutableSharedFlow<RefundUiEffect>(extraBufferCapacity = 4)
    /**
     * Emissions are not replayed, so an effect sent while nothing is collecting is lost. The
     * callers that use tryEmit depend on the four-slot buffer not to suspend, and drop the effect
     * when the buffer is full.
     */
    val events: SharedFlow<RefundUiEffect> = mutableEvents.asSharedFlow()

    /**
     * 查询任务需要可取消，旧订单、旧客票或旧申请原因返回时不能覆盖新页面状态。
     */
    private var queryJob: Job? = null

    /**
     * 提交任务需要可追踪，提交进行中时不处理客票勾选和申请信息变更。
     */
    private var submitJob: Job? = null

    // 更新当前页面状态。
    private fun updateSelectedTickets(
        ticketId: String,
        selected: Boolean,
        state: FlightRefundUiState,
    ) {
        // distinct keeps the list unique. For example, selecting "a" when ids are [a] gives [a,
        // a], which becomes [a], so the early return below fires.
        val nextTicketIds = if (selected) {
            (state.ticketIds + ticketId).distinct()
        } else {
            state.ticketIds.filterNot { it == ticketId }
        }
        // Every option's selected flag is rebuilt from nextTicketIds, and non-refundable options
        // are forced to unselected.
        val nextTicketOptions = state.ticketOptions.map {
            if (it.refundable) it.copy(selected = it.ticketId in nextTicketIds) else it.copy(selected = false)
        }
        // Nothing changed, so a fee fetch that is already running is not cancelled or repeated.
        if (nextTicketOptions == state.ticketOptions && nextTicketIds == state.ticketIds) return

        // The old fetch is cancelled before the state is reset, so its result cannot land on top
        // of the new selection.
        queryJob?.cancel()
        mutableUiState.update {
            it.copy(
                ticketIds = nextTicketIds,
                ticketOptions = nextTicketOptions,
                refundFees = emptyList(),
                isLoadingRefundInfo = nextTicketIds.isNotEmpty(),
                initialLoadError = "",
                submitResult = null,
            )
        }
        // Deselecting the last ticket leaves empty fees with the loading flag off, and nothing is
        // fetched.
        if (nextTicketIds.isEmpty()) return

        queryJob = viewModelScope.launch {
            try {
                // The order id and apply info come from the state captured before the update
                // above. The request's applyType is the reasonTypeOrZero value, not
                // applyInfo.applyType.
                val refundFees = fetchRefundFees(
                    orderId = state.orderId,
                    ticketIds = nextTicketIds,
                    applyType = state.applyInfo.reasonTypeOrZero(),
                )
                mutableUiState.update { it.copy(refundFees = refundFees, isLoadingRefundInfo = false, initialLoadError = "") }
            } catch (throwable: Throwable) {
                // A cancelled fetch is superseded by newer work, so it must not write an error or
                // show a toast.
                if (throwable is CancellationException) throw throwable
                // When the exception has no message, the fallback text is used for both the inline
                // error and the toast.
                val message = throwable.message ?: "查询退票信息失败"
                CrashLogger.error(throwable)
                mutableUiState.update { it.copy(isLoadingRefundInfo = false, initialLoadError = message) }
                mutableEvents.emit(RefundUiEffect.Toast(message = message))
            }
        }
    }

    // 开始请求退票费用。
    private suspend fun fetchRefundFees(
        orderId: String,
        ticketIds: List<String>,
        applyType: Int,
    ): List<FlightRefundFeeVO> {
        return FlightRepository.getRefundFee(
            FlightRefundFeeRequest(
                orderId = orderId,
                applyType = applyType,
                ticketIds = ticketIds,
            ),
        )
    }

    // 查询退票客票和旅客信息。
    private suspend fun loadTicketOptions(
        orderId: String,
        ticketOptions: List<RefundTicketOption>,
    ): List<RefundTicketOption> {
        // An empty allowedIds means every ticket in the order detail is accepted. Otherwise only
        // ids passed in by the caller are kept.
        val allowedIds = ticketOptions.map { it.ticketId }.toSet()
        val detail = FlightRepository.getOrderDetail(FlightOrderDetailRequest(orderId))
        // index is the position in the detail's ticket list, counted before any filtering. So an
        // unnamed third ticket with no prior name becomes "乘机人3".
        return detail.tickets.orEmpty().mapIndexedNotNull { index, ticket ->
            val ticketId = ticket.huoliTicketId?.trim()?.takeIf { it.isNotBlank() } ?: return@mapIndexedNotNull null
            if (allowedIds.isNotEmpty() && ticketId !in allowedIds) return@mapIndexedNotNull null
            val existing = ticketOptions.firstOrNull { it.ticketId == ticketId }
            // The name is taken from the order detail first, then from the caller's option with
            // the same id, then from the positional fallback.
            val passengerName = ticket.passengerName?.trim().orEmpty()
                .ifBlank { existing?.passengerName.orEmpty() }
                .ifBlank { "乘机人${index + 1}" }
            RefundTicketOption(
                ticketId = ticketId,
                passengerName = passengerName,
                ticketStatus = ticket.ticketStatus,
            )
        }.normalizeItems()
    }

    // 按客票状态标记可退票项，状态 2 可退。
    private fun updateRefundability(
        ticketOptions: List<RefundTicketOption>,
    ): List<RefundTicketOption> {
        // Only status 2 is refundable. Every option, refundable or not, comes out unselected.
        return ticketOptions.map { option ->
            when (option.ticketStatus) {
                2 -> option.copy(refundable = true, disabledReason = "", selected = false)
                else -> option.copy(refundable = false, disabledReason = "当前客票状态不可退票", selected = false)
            }
        }
    }

    // 按申请类型、原因和客票附件更新申请信息。
    fun updateApplyInfo(
        applyType: Int,
        reasonType: Int? = null,
        reason: String = "",
        ticketFileUrls: Map<String, String> = emptyMap(),
    ) {
        // Packs the separate arguments into one apply-info value so both entry points share the
        // same change handling.
        onApplyInfoChanged(
            LifeFlightRefundApplyInfo(
                applyType = applyType,
                reasonType = reasonType,
                reason = reason,
                ticketFileUrls = ticketFileUrls,
            ),
        )
    }

    // 当前申请信息发生变化时，需要更新页面状态。
    fun onApplyInfoChanged(applyInfo: LifeFlightRefundApplyInfo) {
        // Application details are frozen while a submission is running, so the submitted request
        // matches what the screen shows.
        if (submitJob?.isActive == true) return
        val normalized = applyInfo.normalizeRequest()
        val current = mutableUiState.value
        // An identical normalized value changes nothing and triggers no fetch.
        if (current.applyInfo == normalized) return
        // Fees depend only on the reasonTypeOrZero value. For example, changing reasonType from
        // null to 1 with a ticket selected refetches, while editing only the reason text keeps the
        // current fees.
        val shouldRefetchFees = current.applyInfo.reasonTypeOrZero() != normalized.reasonTypeOrZero() &&
            current.orderId.isNotBlank() && current.ticketIds.isNotEmpty()

        if (shouldRefetchFees) queryJob?.cancel()
        mutableUiState.update {
            it.copy(
                applyInfo = normalized,
                refundFees = if (shouldRefetchFees) emptyList() else it.refundFees,
                isLoadingRefundInfo = shouldRefetchFees || it.isLoadingRefundInfo,
                initialLoadError = "",
                submitResult = null,
            )
        }
        if (!shouldRefetchFees) return

        // current is the pre-update snapshot, whose orderId and ticketIds are left unchanged by
        // the update above.
        queryJob = viewModelScope.launch {
            try {
                val refundFees = fetchRefundFees(
                    orderId = current.orderId,
                    ticketIds = current.ticketIds,
                    applyType = normalized.reasonTypeOrZero(),
                )
                mutableUiState.update { it.copy(refundFees = refundFees, isLoadingRefundInfo = false, initialLoadError = "") }
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                val message = throwable.message ?: "查询退票信息失败"
                CrashLogger.error(throwable)
                mutableUiState.update { it.copy(isLoadingRefundInfo = false, initialLoadError = message) }
                mutableEvents.emit(RefundUiEffect.Toast(message = message))
            }
        }
    }

    // 更新客票选中状态。
    fun onTicketSelected(ticketId: String, selected: Boolean) {
        // Ids are trimmed so they compare equal to the trimmed ids stored by loadTicketOptions.
        val targetTicketId = ticketId.trim()
        if (targetTicketId.isBlank()) return
        if (submitJob?.isActive == true) return

        val state = mutableUiState.value
        // An id that is not among the loaded options is ignored silently.
        val option = state.ticketOptions.firstOrNull { it.ticketId == targetTicketId } ?: return
        if (!option.refundable) {
            // Tapping a non-refundable ticket shows its disabled reason instead of changing the
            // selection.
            mutableEvents.tryEmit(RefundUiEffect.Toast(message = option.disabledReason.ifBlank { "当前客票不可退票" }))
            return
        }
        updateSelectedTickets(
            ticketId = targetTicketId,
            selected = selected,
            state = state,
        )
    }

    // 加载页面依赖的数据。
    fun loadTickets(orderId: String, ticketOptions: List<RefundTicketOption>) {
        val targetOrderId = orderId.trim()
        val targetTickets = ticketOptions.normalizeItems()
        // Without an order the page cannot work, so it is closed rather than left empty.
        if (targetOrderId.isBlank()) {
            mutableEvents.tryEmit(RefundUiEffect.CloseWithError(message = "缺少订单信息"))
            return
        }

        val state = mutableUiState.value
        // A repeated call with the same order and tickets after a finished, non-empty load does
        // nothing. This preserves the selections and the apply info.
        if (
            state.orderId == targetOrderId &&
            state.ticketOptions.sameItems(targetTickets) &&
            state.ticketOptions.isNotEmpty() &&
            !state.isLoadingRefundInfo
        ) return

        // Cancels any earlier load or fee query so it cannot overwrite the state of this load.
        queryJob?.cancel()
        queryJob = viewModelScope.launch {
            // Replaces the whole state, so earlier apply info, selections, fees and submit result
            // are discarded.
            mutableUiState.value = FlightRefundUiState(
                orderId = targetOrderId,
                ticketOptions = targetTickets,
                isLoadingRefundInfo = true,
            )
            // Shows the loading overlay. The finally block hides it on success, failure and
            // cancellation.
            loadStatusChange.loading.tryEmit(LoadingEvent(1, "退票信息查询中", true, this))
            try {
                val resolvedTickets = loadTicketOptions(
                    orderId = targetOrderId,
                    ticketOptions = targetTickets,
                )
                // error throws an IllegalStateException. It is caught below and closes the page
                // with this message.
                if (resolvedTickets.isEmpty()) {
                    error("缺少客票信息")
                }

                val refundableTickets = updateRefundability(
                    ticketOptions = resolvedTickets,
                )
                mutableUiState.update {
                    it.copy(
                        ticketIds = refundableTickets.selectedNames(),
                        ticketOptions = refundableTickets,
                        refundFees = emptyList(),
                        isLoadingRefundInfo = false,
                        initialLoadError = "",
                    )
                }
                // The page stays open when nothing is refundable. Only a toast explains why.
                if (refundableTickets.none { it.refundable }) {
                    mutableEvents.emit(RefundUiEffect.Toast(message = "暂无可退客票"))
                }
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                val message = throwable.message ?: "查询退票信息失败"
                CrashLogger.error(throwable)
                mutableUiState.update { it.copy(isLoadingRefundInfo = false, initialLoadError = message) }
                // Load failures close the page, whereas fee-query failures only show a toast.
                mutableEvents.emit(RefundUiEffect.CloseWithError(message = message))
            } finally {
                loadStatusChange.loading.tryEmit(LoadingEvent(1, isShow = false))
            }
        }
    }

    // 提交退票申请。
    fun submitRefund() {
        // The flag and the job are both checked, so a second tap cannot start a parallel
        // submission.
        if (mutableUiState.value.isSubmittingRefund || submitJob?.isActive == true) return

        val state = mutableUiState.value
        val applyMessage = state.applyInfo.validationMessage()
        // The checks run in order, and only the first failing one is reported. An applyMessage
        // that is not blank means the apply info is invalid.
        when {
            state.orderId.isBlank() -> {
                mutableEvents.tryEmit(RefundUiEffect.Toast(message = "缺少退票订单信息"))
                return
            }
            state.ticketIds.isEmpty() -> {
                mutableEvents.tryEmit(RefundUiEffect.Toast(message = "请选择退票乘客"))
                return
            }
            // Submitting against fees that are still loading is refused instead of waiting for
            // them.
            state.isLoadingRefundInfo -> {
                mutableEvents.tryEmit(RefundUiEffect.Toast(message = "退票信息查询中，请稍后", type = ToastType.Notice))
                return
            }
            applyMessage.isNotBlank() -> {
                mutableEvents.tryEmit(RefundUiEffect.Toast(message = applyMessage))
                return
            }
        }

        // A pending fee query is cancelled, and the loading flag is cleared in the next update so
        // it cannot block the submit state.
        queryJob?.cancel()
        submitJob = viewModelScope.launch {
            mutableUiState.update {
                it.copy(isLoadingRefundInfo = false, isSubmittingRefund = true, initialLoadError = "")
            }
            loadStatusChange.loading.tryEmit(LoadingEvent(1, "退票提交中", true, this))
            try {
                // The request is built from the snapshot taken before launch. A null applyType is
                // sent as 0, a blank reason as null, and a ticket without an attached file gets a
                // null fileUrl.
                val result = FlightRepository.submitRefund(
                    FlightRefundSubmitRequest(
                        orderId = state.orderId,
                        applyType = state.applyInfo.applyType ?: 0,
                        reasonType = state.applyInfo.reasonType,
                        reason = state.applyInfo.reason.takeIf { it.isNotBlank() },
                        ticketInfo = state.ticketIds.map { ticketId ->
                            FlightRefundTicketRequest(
                                ticketId = ticketId,
                                fileUrl = state.applyInfo.ticketFileUrls[ticketId],
                            )
                        },
                    ),
                )
                mutableUiState.update { it.copy(isSubmittingRefund = false, submitResult = result.data) }
                mutableEvents.emit(
                    RefundUiEffect.SubmitSuccess(
                        result = result.data,
                        message = result.message.ifBlank { "退票申请已提交" },
                    ),
                )
            } catch (throwable: Throwable) {
                // A cancelled submission still clears the submitting flag before it rethrows, so
                // the screen is not left stuck in the submitting state.
                if (throwable is CancellationException) {
                    mutableUiState.update { it.copy(isSubmittingRefund = false) }
                    throw throwable
                }
                val message = throwable.message ?: "提交退票失败"
                CrashLogger.error(throwable)
                mutableUiState.update { it.copy(isSubmittingRefund = false) }
                mutableEvents.emit(RefundUiEffect.Toast(message = message))
            } finally {
                loadStatusChange.loading.tryEmit(LoadingEvent(1, isShow = false))
                // Clearing the job re-enables selection, apply-info edits and later submissions.
                submitJob = null
            }
        }
    }

    /**
     * Cancels both jobs explicitly before the base class cleanup runs.
     */
    override fun onCleared() {
        queryJob?.cancel()
        submitJob?.cancel()
        super.onCleared()
    }

    companion object
}
