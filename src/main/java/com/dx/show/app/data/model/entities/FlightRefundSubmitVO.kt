/*
 * Refund submission outcome; every field defaults to null, so callers must handle absent values.
 */
package com.dx.show.app.data.model.entities

data class FlightRefundSubmitVO(
    val refundNo: String? = null,
    val huoliRefundId: String? = null,
    val huoliOrderId: String? = null,
    val refundStatus: Int? = null,
    val applyTime: String? = null
)
