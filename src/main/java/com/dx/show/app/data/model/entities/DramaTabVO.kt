package com.dx.show.app.data.model.entities

/**
 * 短剧 Tab VO
 */
data class DramaTabVO(
    val id: Long? = null,
    val tabName: String? = null,
    val tagId: Long? = null,
    val tagName: String? = null,
    val sort: Int = 0
)
