/*
 * UI state for loading customer service phones, with separate loading, loaded and error fields.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CustomerServicePhoneVO

data class LifePlaneUiState(
    val customerServicePhones: CustomerServicePhoneVO? = null,
    val isLoadingCustomerServicePhones: Boolean = false,
    val hasLoadedCustomerServicePhones: Boolean = false,
    val customerServicePhoneError: String? = null
) {
    /**
     * Yields an empty string, never null, when the phones or flightPhone are missing.
     */
    val trimmedFlightPhone: String
        get() = customerServicePhones?.flightPhone.orEmpty().trim()
}
