/*
 * Describes one row in a flight order list. It carries pre-formatted texts next to raw date-times,
 * the numeric pay price and the allowed actions. The shown order number uses orderId, or orderNo
 * when orderId is blank or only whitespace, and the chosen value is trimmed.
 */
package com.dx.show.app.viewmodel

data class LifeFlightOrderListItem(
    val id: String,
    val orderId: String,
    val orderNo: String,
    val region: Region,
    val status: OrderStatus,
    val departureCity: String,
    val arrivalCity: String,
    val departureAirportText: String,
    val arrivalAirportText: String,
    val departureDateText: String,
    val departureTimeText: String,
    val arrivalTimeText: String,
    val departureDateTime: String,
    val arrivalDateTime: String,
    val flightInfoText: String,
    val priceText: String,
    val payPrice: Double,
    val actions: List<OrderAction>,
) {
    // Falls back to the order number when the order id is blank.
    val displayOrderNo: String
        get() = (orderId.ifBlank { orderNo }).trim()
}
