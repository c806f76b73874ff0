package com.dx.show.app.data.model.entities

/**
 * 历史记录实体。
 */
data class HistoryRecordVO(
    val contentType: Int = 0,
    val contentId: Long? = null,
    val contentTitle: String? = null,
    val contentCover: String? = null,
    val likeCount: Long = 0,
    val liked: Boolean = false,
    val visitTime: String? = null,
    val authorUserId: Long? = null,
    val authorShowId: Long? = null,
    val authorNickname: String? = null,
    val authorAvatar: String? = null,
    val dramaEpisodeNo: Int = 0,
    val dramaTotalEpisodeCount: Int = 0,
    val dramaWatchText: String? = null,
)
