/*
 * Holds the values of a flight refund application form; both type codes default to null.
 */
package com.dx.show.app.viewmodel

data class LifeFlightRefundApplyInfo(
    val applyType: Int? = null,
    val reasonType: Int? = null,
    val reason: String = "",
    val ticketFileUrls: Map<String, String> = emptyMap(),
)
