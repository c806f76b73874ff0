/*
 * Holds the flight refund screen's state: the order, the chosen tickets and their options, the
 * apply details, the fees, the load and submit flags, the first-load error and the submit result.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FlightRefundFeeVO
import com.dx.show.app.data.model.entities.FlightRefundSubmitVO
import com.dx.show.app.viewmodel.LifeFlightRefundTicketOption as RefundTicketOption

data class FlightRefundUiState(
    val orderId: String = "",
    val ticketIds: List<String> = emptyList(),
    val ticketOptions: List<RefundTicketOption> = emptyList(),
    val applyInfo: LifeFlightRefundApplyInfo = LifeFlightRefundApplyInfo(),
    val refundFees: List<FlightRefundFeeVO> = emptyList(),
    val isLoadingRefundInfo: Boolean = false,
    val isSubmittingRefund: Boolean = false,
    val initialLoadError: String = "",
    val submitResult: FlightRefundSubmitVO? = null,
) {
    /**
     * True only with a non-blank order id, at least one ticket, a chosen reason type, and no
     * refund-info load or submit running.
     */
    val canSubmit: Boolean
        get() = orderId.isNotBlank() &&
            ticketIds.isNotEmpty() &&
            applyInfo.reasonType != null &&
            !isLoadingRefundInfo &&
            !isSubmittingRefund
}
