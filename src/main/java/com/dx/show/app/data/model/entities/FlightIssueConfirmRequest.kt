/*
 * Pairs a required order id with a terminateQuery value that defaults to 0.
 */
package com.dx.show.app.data.model.entities

data class FlightIssueConfirmRequest(
    val orderId: String,
    val terminateQuery: Int = 0
)
