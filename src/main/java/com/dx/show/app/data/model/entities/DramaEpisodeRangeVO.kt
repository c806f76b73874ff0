/*
 * Describes one labelled span of episode numbers, from start to end.
 */
package com.dx.show.app.data.model.entities

data class DramaEpisodeRangeVO(
    val startEpisodeNo: Int = 0,
    val endEpisodeNo: Int = 0,
    val label: String? = null,
)
