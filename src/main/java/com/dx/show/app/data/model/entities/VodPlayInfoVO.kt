/*
 * Groups a video's base data with its playable entries; both default to null when missing.
 */
package com.dx.show.app.data.model.entities

data class VodPlayInfoVO(
    val videoBase: VodVideoBaseVO? = null,
    val playInfoList: List<VodPlayInfoItemVO>? = null,
)
