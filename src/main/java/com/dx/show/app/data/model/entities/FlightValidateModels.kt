/*
 * Builds a FlightValidateRequest from a flight item's selectionNo and a cabin's priceInfoId, and
 * returns null unless both values are usable.
 */
package com.dx.show.app.data.model.entities

fun FlightItemVO.toValidateRequest(cabin: FlightCabinVO): FlightValidateRequest? {
    // Copying the properties into locals lets the compiler smart-cast them to non-null String
    // after the checks.
    val currentSelectionNo = selectionNo
    val currentPriceInfoId = cabin.priceInfoId
    // Null, empty and whitespace-only values all count as missing, so a selectionNo of "  " gives
    // null.
    return if (
        !currentSelectionNo.isNullOrBlank() &&
        !currentPriceInfoId.isNullOrBlank()
    ) {
        FlightValidateRequest(
            selectionNo = currentSelectionNo,
            priceInfoId = currentPriceInfoId
        )
    } else {
        null
    }
}
