/*
 * Holds the data for one segment of a flight order: trip and segment numbers, flight and carrier
 * codes, departure and arrival points, datetimes kept as plain strings, cabin, share flag, stops
 * and model.
 */
package com.dx.show.app.data.model.entities

/**
 * Every one of the 23 properties is nullable and defaults to null, so any subset can be supplied;
 * equals, hashCode and copy cover all of them.
 */
data class FlightOrderSegmentVO(
    val tripNum: Int? = null,
    val segNum: Int? = null,
    val segType: String? = null,
    val flyNo: String? = null,
    val acCode: String? = null,
    val acIcon: String? = null,
    val acName: String? = null,
    val depCode: String? = null,
    val depName: String? = null,
    val depTerminal: String? = null,
    val arrCode: String? = null,
    val arrName: String? = null,
    val arrTerminal: String? = null,
    val depDatetime: String? = null,
    val arrDatetime: String? = null,
    val cabin: String? = null,
    val baseCabin: String? = null,
    val isShare: Int? = null,
    val carrierAcCode: String? = null,
    val carrierAcIcon: String? = null,
    val carrierFlyNo: String? = null,
    val stops: String? = null,
    val model: String? = null
)
