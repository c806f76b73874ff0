package com.dx.show.app.core.util

/**
 * 录制目标分辨率。
 */
data class ShortVideoRecordSize(
    val width: Int,
    val height: Int,
)
