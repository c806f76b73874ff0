package com.dx.show.app.core.util

/** Video playback failure with a code and a detail code. */
data class VideoPlaybackError(
    val code: Int,
    val detailCode: Int = 0,
    val message: String = "",
    val isHttpForbidden: Boolean = false,
    val isUnsupportedVideo: Boolean = false,
)
