/*
 * Holds one user video record as Gson reads it from JSON: drama and episode details, playback
 * streams, media size, location, engagement counts, audit state and the viewer's like and favorite
 * flags. Absent keys leave nullable fields null and numeric or boolean fields at zero or false.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call. The
 * title accepts either the dramaTitle or title key, and MediaResourceUrlAdapter parses videoUrl.
 */
data class UserVideoVO(
    val id: Long? = null,
    val userId: Long? = null,
    val videoType: Int = 0,
    val contentType: Int = 0,
    @SerializedName(value = "dramaTitle", alternate = ["title"])
    val dramaTitle: String? = null,
    val author: UserSummaryVO? = null,
    val dramaId: Long? = null,
    val dramaRecordNumber: String? = null,
    val episodeNo: Int = 0,
    val episodeTitle: String? = null,
    val description: String? = null,
    val mediaId: String? = null,
    val playbackStatus: String? = null,
    val defaultQuality: String? = null,
    val playUrlExpireAt: String? = null,
    val playInfoList: List<MediaStreamVO>? = null,
    @JsonAdapter(MediaResourceUrlAdapter::class)
    val videoUrl: String? = null,
    val coverUrl: String? = null,
    val durationMs: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val sizeBytes: Long = 0,
    val locationName: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val visibility: Int = 0,
    val playCount: Long = 0,
    val likeCount: Long = 0,
    val commentCount: Long = 0,
    val favoriteCount: Long = 0,
    val shareCount: Long = 0,
    val publishTime: String? = null,
    val recommendAt: String? = null,
    val auditStatus: Int = 0,
    val auditResult: String? = null,
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val promotionToken: String? = null
)
