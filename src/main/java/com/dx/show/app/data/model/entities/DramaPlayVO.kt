/*
 * Pairs a drama with one episode and the next episode number, each of them nullable.
 */
package com.dx.show.app.data.model.entities

data class DramaPlayVO(
    val drama: DramaDetailVO? = null,
    val episode: DramaEpisodeVO? = null,
    val nextEpisodeNo: Int? = null
)
