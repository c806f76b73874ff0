/*
 * Carries one resolved place: its city, district and province names plus latitude and longitude.
 */
package com.dx.show.app.core.util

data class AmapCurrentLocation(
    val cityName: String,
    val district: String,
    val province: String,
    val latitude: Double,
    val longitude: Double
)
