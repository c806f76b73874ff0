/*
 * Immutable holder for one SEI layout that does no validation or clamping, so every size,
 * coordinate and volume is kept as supplied.
 */
package com.dx.show.app.live

/**
 * SEI layout 数据。
 * canvas.width/height 是当前布局的画布尺寸；streams 是每路流的位置 / 尺寸 / z-order / 音量。
 */
data class LiveSeiLayout(
    val canvas: Canvas,
    val streams: List<Stream>,
) {
    data class Canvas(val width: Int, val height: Int)

    /**
     * Stream positions and sizes are floats, while the canvas size is in ints.
     */
    data class Stream(
        val userId: String,
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
        val zOrder: Int,
        val volume: Int,
        val voiceActive: Boolean,
    )
}
