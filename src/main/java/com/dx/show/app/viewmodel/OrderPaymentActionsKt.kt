/*
 * Gates payment actions on an order's order and seat status codes.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FlightOrderDetailVO

private val paymentSeatStatuses = setOf(0, 1)

/**
 * Example: orderStatus 1 with seatStatus 2 gives false.
 */
internal fun FlightOrderDetailVO.canShowPaymentActions(): Boolean =
    orderStatus == 1 && seatStatus in paymentSeatStatuses
