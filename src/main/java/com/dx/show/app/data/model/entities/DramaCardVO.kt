package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * 短剧卡片信息
 */
data class DramaCardVO(
    val id: Long? = null,
    val title: String? = null,
    @SerializedName(value = "recordNumber", alternate = ["dramaRecordNumber"])
    val dramaRecordNumber: String? = null,
    val coverUrl: String? = null,
    val primaryCategory: Int = 0,
    val primaryCategoryName: String? = null,
    val plotTags: List<DramaTagVO> = emptyList(),
    val roleTags: List<DramaTagVO> = emptyList(),
    val totalEpisodeCount: Int = 0,
    val updateEpisodeCount: Int = 0,
    val playCount: Long = 0L,
    val likeCount: Long = 0L,
    val commentCount: Long = 0L,
    val favoriteCount: Long = 0L,
    val followCount: Long = 0L,
    val followed: Boolean = false,
    val lastWatchEpisodeNo: Int = 0,
    val progressMs: Int = 0
)
