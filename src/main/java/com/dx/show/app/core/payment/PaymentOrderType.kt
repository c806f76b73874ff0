/*
 * Maps a raw order-type string to a payment order type, each with a name for logging. The lookup
 * trims its input, and null, blank or unknown values fall back to FLIGHT.
 */
package com.dx.show.app.core.payment

internal enum class PaymentOrderType(
    val value: String,
    val logName: String
) {
    FLIGHT(value = "flight", logName = "flight"),
    HOTEL(value = "hotel", logName = "hotel"),
    TAXI(value = "taxi", logName = "taxi"),
    MOVIE(value = "movie", logName = "movie");

    /**
     * Only flight orders record order info.
     */
    val shouldRecordOrderInfo: Boolean
        get() = this == FLIGHT

    companion object {
        fun fromValue(value: String?): PaymentOrderType {
            val normalized = value?.trim().orEmpty()
            return entries.firstOrNull { it.value == normalized } ?: FLIGHT
        }
    }
}
