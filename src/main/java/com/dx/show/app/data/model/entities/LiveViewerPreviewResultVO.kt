/*
 * Holds total, outside and in-room online counts plus viewer previews, all defaulting to zero or
 * empty.
 */
package com.dx.show.app.data.model.entities

data class LiveViewerPreviewResultVO(
    val onlineCount: Long = 0L,
    val outsideOnlineCount: Long = 0L,
    val roomOnlineCount: Long = 0L,
    val viewerPreviews: List<LiveViewerPreviewVO> = emptyList()
)
