/*
 * Extension functions that fill the live-shopping order card and its product row from order data.
 * bindOrderCard passes the product and quantity to bindProductRow, then switches the label, the
 * shown amount, the text size and the color on whether the order is still pending. Paid orders
 * also show the paid time and the payment method.
 */
package com.dx.show.ui.widgets

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.dx.show.R
import com.dx.show.app.model.LiveShoppingOrder
import com.dx.show.app.model.LiveShoppingProduct
import com.dx.show.databinding.LayoutLiveOrderCardBinding
import com.dx.show.databinding.LayoutLiveOrderProductBinding
import app.model.OrderStatus

fun LayoutLiveOrderCardBinding.bindOrderCard(order: LiveShoppingOrder) {
    val isPending = order.status == OrderStatus.PENDING

    with(productContainer) { bindProductRow(order.product, order.quantity) }

    subtitleText.setText(if (isPending) R.string.live_shopping_to_be_paid_label else R.string.live_shopping_paid_label)
    // Pending orders show the amount due at 16sp in the primary color; any other status shows the
    // paid amount at 20sp in the accent color.
    titleText.text = if (isPending) order.amount else order.paidAmount
    titleText.textSize = if (isPending) 16f else 20f
    titleText.setTextColor(
        ContextCompat.getColor(
            root.context,
            if (isPending) R.color.live_shopping_card_primary else R.color.live_shopping_order_price_accent
        )
    )
    quantityText.text = order.orderTime
    priceText.text = order.orderNumber
    // These two views are hidden while the order is pending, but their text is still set below, so
    // they are already filled if the same card is later rebound as paid.
    totalText.isVisible = !isPending
    statusText.isVisible = !isPending

    totalText.text = order.paidTime
    statusText.text = order.paymentMethod
}

fun LayoutLiveOrderProductBinding.bindProductRow(
    product: LiveShoppingProduct,
    quantity: Int
) {
    // A blank cover URL becomes null, so Glide shows the placeholder rather than trying to load an
    // empty address.
    Glide.with(thumbnailImage)
        .load(product.coverUrl.ifBlank { null })
        .placeholder(R.drawable.bg_live_activity_cover_placeholder)
        .centerCrop()
        .into(thumbnailImage)
    quantityText.text = product.title
    nameText.text = product.price
    unitPriceText.text = root.context.getString(R.string.live_shopping_order_quantity_value, quantity)
}
