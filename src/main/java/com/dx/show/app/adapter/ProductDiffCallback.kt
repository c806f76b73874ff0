/*
 * Compares two products by id alone, ignoring all other fields.
 */
package com.dx.show.app.adapter

import com.dx.show.app.model.LiveShoppingProduct

internal val ProductDiffCallback: (LiveShoppingProduct, LiveShoppingProduct) -> Boolean =
    { oldItem, newItem -> oldItem.id == newItem.id }
