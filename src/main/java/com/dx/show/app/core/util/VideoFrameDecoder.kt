/*
 * Acts as a Glide decoder that reads one frame of a video URL as a Bitmap for a VideoSource. It
 * opens the URL with MediaMetadataRetriever and passes the retriever to
 * BitmapDecoder.extractVideoFrame. The result is wrapped for the given BitmapPool. Errors are
 * logged and return null. The retriever is released in every path.
 */
package com.dx.show.app.core.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import app.logging.CrashLogger
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource

/**
 * 普通视频首帧解码器。
 */
internal class VideoFrameDecoder(
    private val bitmapPool: BitmapPool,
) : ResourceDecoder<VideoSource, Bitmap> {
    /**
     * Returning true makes this decoder claim every VideoSource Glide offers it.
     */
    override fun handles(source: VideoSource, options: Options): Boolean = true

    override fun decode(
        source: VideoSource,
        width: Int,
        height: Int,
        options: Options,
    ): Resource<Bitmap>? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(source.videoUrl, emptyMap())
            val bitmap = BitmapDecoder.extractVideoFrame(
                retriever,
                option = MediaMetadataRetriever.OPTION_CLOSEST,
                maxSize = maxOf(width, height),
            )
            if (bitmap == null) CrashLogger.warn("PlaybackFirstFrame", "Video first frame is unavailable")
            // BitmapResource.obtain returns null for a null bitmap, so a missing frame yields null
            // after the warning.
            BitmapResource.obtain(bitmap, bitmapPool)
        } catch (e: Exception) {
            CrashLogger.error("PlaybackFirstFrame", "Extract video first frame failed", e)
            null
        } finally {
            // Release has its own try so that a failure here is logged without replacing the
            // decode result.
            try {
                retriever.release()
            } catch (e: Exception) {
                CrashLogger.error("PlaybackFirstFrame", "Release video frame retriever failed", e)
            }
        }
    }
}
