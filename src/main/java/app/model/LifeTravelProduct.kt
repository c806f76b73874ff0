/*
 * Immutable product entry where only the title is required and every other field has a default.
 */
package app.model

import androidx.annotation.DrawableRes

/**
 * sortIndex defaults to Int.MAX_VALUE, and coverRes holds a drawable resource id.
 */
data class LifeTravelProduct(
    val id: Long = 0L,
    val sortIndex: Int = Int.MAX_VALUE,
    val title: String,
    val price: String = "",
    val tag: String = "",
    val coverUrl: String = "",
    @DrawableRes val coverRes: Int = 0
)
