/*
 * Holds one flight order as a flat record of identifiers, status, prices, contact details, times
 * and route codes, plus an optional list of segments.
 */
package com.dx.show.app.data.model.entities

/**
 * Every field is nullable and defaults to null, so a record can be built with any subset of fields
 * set.
 */
data class FlightOrderListVO(
    val id: String? = null,
    val orderNo: String? = null,
    val huoliOrderId: String? = null,
    val orderStatus: Int? = null,
    val tripType: String? = null,
    val totalPrice: Double? = null,
    val totalPayPrice: Double? = null,
    val payPrice: Double? = null,
    val contactName: String? = null,
    val contactPhone: String? = null,
    val payExpireTime: String? = null,
    val ticketTime: String? = null,
    val createTime: String? = null,
    val flyNo: String? = null,
    val depCode: String? = null,
    val arrCode: String? = null,
    val depDatetime: String? = null,
    val arrDatetime: String? = null,
    val segments: List<FlightOrderSegmentVO>? = null
)
