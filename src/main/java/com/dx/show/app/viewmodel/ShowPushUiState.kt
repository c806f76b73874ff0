/*
 * Immutable state for picking a recharge product, holding the product list, chosen id, and whether
 * leaving needs confirmation.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.RechargeProductVO

data class ShowPushUiState(
    val products: List<RechargeProductVO> = emptyList(),
    val selectedProductId: Long? = null,
    val shouldConfirmRechargeAbandonment: Boolean = false
) {

    /**
     * Looks up the chosen id in products, and is null when nothing is selected or no product has
     * that id.
     */
    val selectedProduct: RechargeProductVO?
        get() = selectedProductId?.let { productId ->
            products.firstOrNull { it.id == productId }
        }

}
