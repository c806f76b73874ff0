/*
 * Holds one product offered during a live stream as a Parcelable value. Only id and title are
 * required; every other field has an empty or null default.
 */
package com.dx.show.app.model

import android.os.Parcelable
import com.dx.show.app.live.LiveMessagePayload
import kotlinx.parcelize.Parcelize

@Parcelize
data class LiveShoppingProduct(
    val id: String,
    val title: String,
    val coverUrl: String = "",
    val price: String = "",
    val originalPrice: String = "",
    val soldCount: Long? = null,
    val hotCount: Long? = null,
    val detailImageUrls: List<String> = emptyList()
) : Parcelable {
    companion object {
        /** Builds a product from a live message payload; fields the payload lacks keep their defaults. */
        fun fromPayload(product: LiveMessagePayload.Product): LiveShoppingProduct {
            // The payload's imageUrl becomes coverUrl. No original price, counts or detail images
            // come from the payload.
            return LiveShoppingProduct(
                id = product.id,
                title = product.title,
                coverUrl = product.imageUrl,
                price = product.price
            )
        }
    }
}
