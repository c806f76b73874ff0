/*
 * Holds the flight order detail page state: the loaded detail, the issue-confirm result, and four
 * busy flags for loading, polling, pay confirmation and cancellation. Derived getters show payment
 * actions only when the order status and the seat status both equal 1. They also pick the first
 * non-blank order number, or an empty string if none is found.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FlightConfirmResultVO
import com.dx.show.app.data.model.entities.FlightOrderDetailVO

/** 生活模块：机票订单详情页状态。 */
data class LifeFlightOrderDetailUiState(
    val orderId: String = "",
    val detail: FlightOrderDetailVO? = null,
    val issueConfirmResult: FlightConfirmResultVO? = null,
    val isLoadingDetail: Boolean = false,
    val isPollingDetail: Boolean = false,
    val isConfirmingPay: Boolean = false,
    val isCancellingOrder: Boolean = false
) {
    /** 已有详情且可展示支付操作时为 true。 */
    val isDetailUsable: Boolean
        get() = detail != null && detail.isPaymentActionVisible()

    /** 优先用详情单号，其次 orderId，再次 huoliOrderId。 */
    val displayOrderId: String
        get() = detail?.orderNo?.takeIf { it.isNotBlank() }
            ?: orderId.takeIf { it.isNotBlank() }
            ?: detail?.huoliOrderId?.takeIf { it.isNotBlank() }
            ?: ""

    /**
     * Returns the same value as displayOrderId.
     */
    val displayOrderIdText: String
        get() = displayOrderId
}

/** The order waits for payment with its seat held: the detail offers paying. */
fun FlightOrderDetailVO.isPaymentActionVisible(): Boolean = orderStatus == 1 && seatStatus == 1
