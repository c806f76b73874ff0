/*
 * Image record whose id, index and url are all nullable and default to null.
 */
package com.dx.show.app.data.model.entities

data class SpecialTourismDetailImageVO(
    val id: Long? = null,
    val index: Int? = null,
    val url: String? = null,
)
