/*
 * Maps a tourism image VO to LifeTravelProduct, replacing missing fields with defaults.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.SpecialTourismImageVO
import app.model.LifeTravelProduct
import java.math.RoundingMode

fun SpecialTourismImageVO.toTourismImage(): LifeTravelProduct = LifeTravelProduct(
    id = id ?: 0L,
    sortIndex = index ?: Int.MAX_VALUE,
    title = title.orEmpty(),
    price = price
        ?.takeIf { it.signum() >= 0 }
        ?.setScale(2, RoundingMode.HALF_UP)
        ?.stripTrailingZeros()
        ?.toPlainString()
        .orEmpty(),
    tag = tag.orEmpty().trim(),
    coverUrl = url.orEmpty(),
)
