/*
 * Holds three optional customer-service phone numbers, one each for hotel, flight and movie, each
 * defaulting to null when absent.
 */
package com.dx.show.app.data.model.entities

data class CustomerServicePhoneVO(
    val hotelPhone: String? = null,
    val flightPhone: String? = null,
    val moviePhone: String? = null
)
