/*
 * Carries a ticket id with refund, change and endorse rule strings and a text; all default to
 * null.
 */
package com.dx.show.app.data.model.entities

data class FlightRefundRuleVO(
        val ticketId: String? = null,
        val refundRule: String? = null,
        val changeRule: String? = null,
        val endorseRule: String? = null,
        val ruleText: String? = null
)
