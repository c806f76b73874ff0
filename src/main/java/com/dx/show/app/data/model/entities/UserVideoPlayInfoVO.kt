/*
 * Describes playback for one video: URL, size, default quality, URL expiry and alternative
 * streams.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.JsonAdapter

/**
 * Gson converts videoUrl through MediaResourceUrlAdapter instead of its default string handling.
 */
data class UserVideoPlayInfoVO(
    val videoId: String? = null,
    val mediaId: String? = null,
    val playbackStatus: String? = null,
    @JsonAdapter(MediaResourceUrlAdapter::class)
    val videoUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val defaultQuality: String? = null,
    val playUrlExpireAt: String? = null,
    val playInfoList: List<MediaStreamVO>? = null,
)
