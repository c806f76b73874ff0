/*
 * Parcelable record of one live shopping order for a product.
 */
package com.dx.show.app.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import app.model.OrderStatus

/**
 * The amount defaults to the product's price string and is not multiplied by quantity; other text
 * fields default to empty.
 */
@Parcelize
data class LiveShoppingOrder(
    val product: LiveShoppingProduct,
    val status: OrderStatus = OrderStatus.PENDING,
    val quantity: Int = 1,
    val orderNumber: String = "",
    val orderTime: String = "",
    val paidTime: String = "",
    val amount: String = product.price,
    val paidAmount: String = "",
    val paymentMethod: String = "",
    val phone: String = ""
) : Parcelable
