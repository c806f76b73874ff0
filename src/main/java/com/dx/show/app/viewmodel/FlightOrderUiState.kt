package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FlightOrderCreateVO

/**
 * 机票下单页 UI 状态。
 */
data class FlightOrderUiState(
    val query: FlightOrderQuery? = null,
    val passengers: List<FlightOrderPassengerDraft> = emptyList(),
    val editingPassenger: FlightOrderPassengerDraft? = null,
    val editingIndex: Int? = null,
    val isPassengerFormVisible: Boolean = false,
    val isLoadingPassengers: Boolean = false,
    val hasLoadedPassengers: Boolean = false,
    val insuranceProducts: List<FlightInsuranceProductDraft> = emptyList(),
    val isLoadingInsuranceProducts: Boolean = false,
    val hasLoadedInsuranceProducts: Boolean = false,
    val isSubmitting: Boolean = false,
    val lastOrder: FlightOrderCreateVO? = null,
) {
    /**
     * 返回已选中的乘机人。
     */
    val activePassengers: List<FlightOrderPassengerDraft>
        get() = passengers.filter { it.selected }

    /**
     * 返回已选中的保险产品。
     */
    val enabledInsuranceProducts: List<FlightInsuranceProductDraft>
        get() = insuranceProducts.filter { it.selected }
}
