/*
 * Immutable value holding one cabin's pricing, seat and baggage fields, with only the behaviour a
 * Kotlin data class generates.
 */
package com.dx.show.app.data.model.entities

/**
 * All properties are nullable and default to null, so callers may omit any field.
 */
data class FlightCabinVO(
    val priceInfoId: String? = null,
    val priceParam: String? = null,
    val cabin: String? = null,
    val baseCabin: String? = null,
    val baseCodeLevel: Int? = null,
    val cabinLevel: String? = null,
    val productType: String? = null,
    val price: Double? = null,
    val salePrice: Double? = null,
    val settlePrice: Double? = null,
    val oilFee: Double? = null,
    val airportFee: Double? = null,
    val seatCount: Int? = null,
    val discount: Double? = null,
    val minRefundFee: Double? = null,
    val tgqText: String? = null,
    val handBaggageRule: FlightBaggageRuleVO? = null,
    val consignBaggageRule: FlightBaggageRuleVO? = null,
)
