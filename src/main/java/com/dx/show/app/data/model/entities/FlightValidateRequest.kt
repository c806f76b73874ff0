/*
 * Both fields are non-null; toValidateRequest creates it only when both are non-blank.
 */
package com.dx.show.app.data.model.entities

data class FlightValidateRequest(
    val selectionNo: String,
    val priceInfoId: String
)
