/*
 * Holds one flight entry parsed from JSON with Gson: its marketing and operating carrier details,
 * departure and arrival airports, terminals and times, cabin lists, baggage rules and lowest
 * prices. Every field is nullable, so absent keys are left null.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, which Gson can use before it fills fields from the JSON. The two time fields accept
 * any of their alternate key spellings, so payloads that name departure or arrival time
 * differently still map into depDatetime and arrDatetime.
 */
data class FlightItemVO(
    val selectionNo: String? = null,
    val flightInfo: FlightInfoVO? = null,
    val flightInfoId: String? = null,
    val flightParam: String? = null,
    val flyNo: String? = null,
    val acCode: String? = null,
    val acIcon: String? = null,
    val acName: String? = null,
    val acSimpleName: String? = null,
    val acFourName: String? = null,
    val acFullName: String? = null,
    val isShare: Int? = null,
    val isStop: Int? = null,
    val isCancel: Int? = null,
    val carrierAcCode: String? = null,
    val carrierAcIcon: String? = null,
    val carrierFlyNo: String? = null,
    val carrierAcSimpleName: String? = null,
    val carrierAcFourName: String? = null,
    val carrierAcFullName: String? = null,
    val depCode: String? = null,
    val depName: String? = null,
    val depTerminal: String? = null,
    val arrCode: String? = null,
    val arrName: String? = null,
    val arrTerminal: String? = null,
    @SerializedName(value = "depDatetime", alternate = ["depDateTime", "depTime", "departureDateTime", "departureTime"])
    val depDatetime: String? = null,
    @SerializedName(value = "arrDatetime", alternate = ["arrDateTime", "arrTime", "arrivalDateTime", "arrivalTime"])
    val arrDatetime: String? = null,
    val duration: Int? = null,
    val model: String? = null,
    val meal: Int? = null,
    val cabins: List<FlightCabinVO>? = null,
    val handBaggageRule: FlightBaggageRuleVO? = null,
    val consignBaggageRule: FlightBaggageRuleVO? = null,
    val minSalePrice: Double? = null,
    val minPrice: Double? = null,
    val economyCabins: List<FlightCabinVO>? = null,
    val businessCabins: List<FlightCabinVO>? = null,
    val economyMinSalePrice: Double? = null,
    val businessMinSalePrice: Double? = null
)
