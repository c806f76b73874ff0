package com.dx.show.app.data.model.entities

/**
 * 短剧题材标签 VO
 */
data class DramaTagVO(
    val id: Long? = null,
    val tagName: String? = null,
    val tagType: Int = 0,
    val sort: Int = 0
)
