/*
 * Gathers one flight order as an immutable value: confirmation ID, route, trip type, flight,
 * times, cabin, refund and baggage rules, and the price split into ticket, airport and fuel fees.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FlightBaggageRuleVO

/**
 * Only the two baggage rules may be null; every other field must be given, with dates kept as
 * plain strings and fees as Double values.
 */
data class FlightOrderQuery(
    /**
     * 确认机票ID
     */
    val confirmId: String,

    /**
     * 出发城市
     */
    val departureCity: String,

    /**
     * 到达城市
     */
    val arrivalCity: String,

    /**
     * 行程类型
     */
    val tripType: String,

    /**
     * 航班名称
     */
    val flightName: String,

    /**
     * 出发时间
     */
    val depDatetime: String,

    /**
     * 到达时间
     */
    val arrDatetime: String,

    /**
     * 舱位名称
     */
    val cabinName: String,

    /**
     * 退改规则
     */
    val refundRule: String,

    /**
     * 行李规则-随身行李
     */
    val handBaggageRule: FlightBaggageRuleVO?,

    /**
     * 行李规则-托运行李
     */
    val consignBaggageRule: FlightBaggageRuleVO?,

    /**
     * 票价
     */
    val ticketPrice: Double,

    /**
     * 机建费
     */
    val airportFee: Double,

    /**
     * 燃油费
     */
    val oilFee: Double
)
