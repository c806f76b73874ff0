package com.dx.show.app.data.model.entities

import java.math.BigDecimal

/**
 * 特色美图项
 */
data class SpecialTourismImageVO(
    val id: Long? = null,

    /** 排序序号 */
    val index: Int? = null,

    val title: String? = null,

    val price: BigDecimal? = null,

    val tag: String? = null,

    val url: String? = null
)
