/*
 * Plain value holder for a single trade record belonging to a flight order.
 */
package com.dx.show.app.data.model.entities

/**
 * Every field is nullable and defaults to null, so construction needs no arguments.
 */
data class FlightOrderTradeDetailVO(
    val tradeNo: String?=null,
    val payType: String?=null,
    val receivables: Double?=null,
    val refundment: Double?=null,
    val payTime: String?=null,
    val payStatus: Int?=null,
    val payChannel: String?=null,
    val selfTradeNo: String?=null,
    val typeCode: Int?=null,
    val refundOrderId: String?=null,
    val ticketId: String?=null,
    val tradeType: Int?=null
)
