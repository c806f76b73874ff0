package com.dx.show.app.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Decodes local images and video frames no larger than a given size (the longer side), scaling
 * down by powers of two while decoding and then to the exact bound.
 */
object BitmapDecoder {

    fun decodePath(path: String, size: Int = 2048): Bitmap? =
        decode(size, { BitmapFactory.decodeFile(path, it) })

    fun decodeUri(context: Context, uri: Uri, size: Int = 2048): Bitmap? =
        decode(size, { options -> context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } })

    /** The frame at the start of the video, scaled to [size]. */
    fun extractVideoFrame(retriever: MediaMetadataRetriever, size: Int = 2048): Bitmap? =
        extractVideoFrame(retriever, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, size)

    /** The frame at the start of the video that [option] picks, scaled to [maxSize]. */
    fun extractVideoFrame(retriever: MediaMetadataRetriever, option: Int, maxSize: Int): Bitmap? =
        retriever.getFrameAtTime(0L, option)?.let { scale(it, maxSize) }

    private fun decode(size: Int, read: (BitmapFactory.Options) -> Bitmap?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        read(bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= size) sample *= 2
        return read(BitmapFactory.Options().apply { inSampleSize = sample })?.let { scale(it, size) }
    }

    private fun scale(bitmap: Bitmap, size: Int): Bitmap {
        val longest = maxOf(bitmap.width, bitmap.height)
        if (longest <= size || size <= 0) return bitmap
        val ratio = size.toFloat() / longest
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt().coerceAtLeast(1), (bitmap.height * ratio).toInt().coerceAtLeast(1), true)
    }
}
