/*
 * Holds the strings shown on a flight refund result screen; applyTime defaults to empty so callers
 * may omit it.
 */
package app.homefeed

data class LifeFlightRefundResultArgs(
    val orderId: String,
    val orderNo: String,
    val flightName: String,
    val depDatetime: String,
    val arrDatetime: String,
    val departureCity: String,
    val arrivalCity: String,
    val flightText: String,
    val passengerName: String,
    val serviceText: String,
    val estimatedRefundText: String,
    val applyTime: String = ""
)
