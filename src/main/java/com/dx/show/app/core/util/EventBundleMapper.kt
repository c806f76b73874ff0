package com.dx.show.app.core.util

import android.os.Bundle

/** Builds a playback error from a player event and its bundle. */
object EventBundleMapper {
    /**
     * A missing EVT_ERROR_CODE reads as 0, and a missing EVT_MSG becomes an empty message.
     */
    fun fromBundle(event: Int, param: Bundle): VideoPlaybackError = VideoPlaybackError(
        code = event,
        detailCode = param.getInt("EVT_ERROR_CODE"),
        message = param.getString("EVT_MSG").orEmpty(),
        isUnsupportedVideo = (param.getInt("EVT_ERROR_CODE") == 14020003),
        isHttpForbidden = (event == -2304 || event == -6006)
    )
}
