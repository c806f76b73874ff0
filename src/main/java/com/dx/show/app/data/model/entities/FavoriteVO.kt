package com.dx.show.app.data.model.entities

/**
 * 收藏 VO
 */
data class FavoriteVO(
    val id: Long? = null,
    val contentType: Int = 0,
    val favoriteTime: String? = null,
    val video: UserVideoVO? = null,
    val moment: UserMomentVO? = null,
    val drama: DramaCardVO? = null,
    val dramaEpisode: DramaEpisodeVO? = null
)
