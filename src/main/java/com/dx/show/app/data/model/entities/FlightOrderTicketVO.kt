package com.dx.show.app.data.model.entities

/**
 * 机票数据实体
 */
data class FlightOrderTicketVO(
    val huoliTicketId: String? = null,
    val ticketStatus: Int? = null,
    val eticketStatus: String? = null,
    val pnr: String? = null,
    val eticket: String? = null,
    val passengerName: String? = null,
    /** 航班号 */
    val flyNo: String? = null,
    val depCode: String? = null,
    val arrCode: String? = null,
    val depDatetime: String? = null,
    val cabin: String? = null,
    val payPrice: Double? = null,
    val ticketPrice: Double? = null,
    val price: Double? = null,
    val oilFee: Double? = null,
    val airportFee: Double? = null,
    val canRefund: Int? = null,
    val canChange: Int? = null,
    val ticketTime: String? = null,
)
