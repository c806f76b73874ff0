/*
 * Immutable value pairing string identifiers with a drawable and a last-used time.
 */
package com.dx.show.app.core.util

import androidx.annotation.DrawableRes

data class TuiEmoji(
    val faceId: String,
    val key: String,
    val resourceName: String,
    @DrawableRes val drawableRes: Int,
    val lastUsedAt: Long = 0L
)
