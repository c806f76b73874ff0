/*
 * Compares two orders by order number; a blank number never matches, not even another blank.
 */
package com.dx.show.app.adapter

import com.dx.show.app.model.LiveShoppingOrder

internal val OrderDiffCallback: (LiveShoppingOrder, LiveShoppingOrder) -> Boolean =
    { oldItem, newItem ->
        oldItem.orderNumber.isNotBlank() && oldItem.orderNumber == newItem.orderNumber
    }
