/*
 * Holds one airport's IATA code, Chinese and English airport and city names, country, and a
 * numeric region type with its description.
 */
package com.dx.show.app.data.model.entities

/**
 * Every field is nullable and defaults to null, so any of them may be absent.
 */
data class AirportVO(
    val iataCode: String? = null,
    val airportNameCn: String? = null,
    val airportNameEn: String? = null,
    val cityCode: String? = null,
    val cityNameCn: String? = null,
    val cityNameEn: String? = null,
    val countryCode: String? = null,
    val countryNameCn: String? = null,
    val regionType: Int? = null,
    val regionTypeDesc: String? = null
)
