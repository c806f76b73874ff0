/*
 * Decodes a UTF-8 JSON SEI payload into a LiveSeiLayout holding the canvas size and each valid
 * stream, ordered by zOrder. Gson fills the raw data classes, and parse checks and maps them. It
 * returns null when the type, bytes, JSON or canvas do not qualify.
 */
package com.dx.show.app.live

import com.dx.show.app.live.LiveSeiLayout.Canvas as CanvasSize
import com.dx.show.app.live.LiveSeiLayout.Stream as LayoutStream
import app.logging.GsonUtils
import com.google.gson.annotations.SerializedName

object LiveSeiLayoutParser {
    // Only SEI payloads of type 5 carry the JSON layout description.
    fun parse(type: Int, bytes: ByteArray): LiveSeiLayout? {
        if (type != 5 || bytes.isEmpty()) return null

        // Any decode failure, including malformed JSON, becomes null instead of an exception.
        val raw = runCatching {
            val json = String(bytes, Charsets.UTF_8)
            GsonUtils.sharedGson.fromJson(json, RawLayout::class.java)
        }.getOrNull() ?: return null

        // Gson sets fields by reflection and can store null from an explicit JSON null, so the
        // field is read as nullable.
        val canvas = raw.canvas as RawCanvas? ?: return null
        val canvasWidth = canvas.w
        val canvasHeight = canvas.h
        if (canvasWidth <= 0 || canvasHeight <= 0) return null

        @Suppress("UNCHECKED_CAST")
        val streams = (raw.stream as List<RawStream?>).mapNotNull { rawStream ->
            if (rawStream == null) return@mapNotNull null
            val uid = (rawStream.uid as String?)?.trim().orEmpty()
            // Streams without a uid, or with a non-positive width or height, are dropped without
            // failing the whole layout.
            if (uid.isEmpty() || rawStream.w <= 0f || rawStream.h <= 0f) return@mapNotNull null
            LayoutStream(
                userId = uid,
                x = rawStream.x,
                y = rawStream.y,
                width = rawStream.w,
                height = rawStream.h,
                zOrder = rawStream.zOrder,
                volume = rawStream.volume,
                voiceActive = rawStream.vad > 0
            )
        }.sortedWith(StreamComparator())

        return LiveSeiLayout(CanvasSize(canvasWidth, canvasHeight), streams)
    }

    data class RawLayout(
        val canvas: RawCanvas = RawCanvas(),
        val stream: List<RawStream> = emptyList()
    )

    data class RawCanvas(
        val w: Int = 0,
        val h: Int = 0
    )

    data class RawStream(
        val uid: String = "",
        val x: Float = 0f,
        val y: Float = 0f,
        val w: Float = 0f,
        val h: Float = 0f,
        @SerializedName("zorder")
        val zOrder: Int = 0,
        @SerializedName("vol")
        val volume: Int = 0,
        val vad: Int = 0
    )
}
