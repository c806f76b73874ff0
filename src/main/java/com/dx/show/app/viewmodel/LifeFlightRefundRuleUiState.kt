/*
 * Holds refund-rule screen state for an order and its ticket ids. hasLoaded tells an empty rules
 * list after a load apart from the default.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FlightRefundRuleVO

data class LifeFlightRefundRuleUiState(
    val orderId: String = "",
    val ticketIds: List<String> = emptyList(),
    val rules: List<FlightRefundRuleVO> = emptyList(),
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false,
    val errorMessage: String = ""
)
