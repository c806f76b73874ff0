/*
 * Lets Glide load a bitmap preview of a local image or video. create adds, once per Glide
 * instance, a model loader that passes the preview through unchanged and a decoder that turns it
 * into a Bitmap. equals and hashCode compare path and video flag, so equal previews match, while
 * toString shows a hash in place of the path. The decoder reads content URIs or file paths and
 * takes a video frame or decodes an image at the requested size. It logs failures and returns
 * null.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.model.UnitModelLoader
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import app.logging.CrashLogger
import java.security.MessageDigest

class LocalMediaPreview(
    val path: String,
    val isVideo: Boolean,
) {
    /** Hex SHA-256 of [path]; [toString] shows this instead of the path. */
    private val cacheKey = MessageDigest.getInstance("SHA-256")
        .digest(path.toByteArray())
        .joinToString("") { "%02x".format(it) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalMediaPreview) return false
        return path == other.path && isVideo == other.isVideo
    }

    override fun hashCode(): Int = 31 * path.hashCode() + isVideo.hashCode()

    override fun toString(): String {
        return "LocalMediaPreview($cacheKey,$isVideo)"
    }

    class PreviewBitmapDecoder(
        private val bitmapPool: BitmapPool,
        private val context: Context,
    ) : ResourceDecoder<LocalMediaPreview, Bitmap> {
        /**
         * Accepts every source, since it is registered only for LocalMediaPreview.
         */
        override fun handles(source: LocalMediaPreview, options: Options): Boolean {
            return true
        }

        override fun decode(
            source: LocalMediaPreview,
            width: Int,
            height: Int,
            options: Options,
        ): Resource<Bitmap>? {
            return try {
                // Uses the larger requested side, so 300 by 500 gives 500. Zero or negative sizes,
                // such as Glide's original-size marker, fall back to 2048.
                val targetSize = maxOf(width, height).takeIf { it > 0 } ?: 2048
                val bitmap = if (source.isVideo) {
                    val retriever = MediaMetadataRetriever()
                    try {
                        if (source.path.startsWith("content://")) {
                            retriever.setDataSource(context, Uri.parse(source.path))
                        } else {
                            retriever.setDataSource(source.path.removePrefix("file://"))
                        }
                        BitmapDecoder.extractVideoFrame(
                            retriever = retriever,
                            size = targetSize,
                        )
                    } finally {
                        // Release errors are only logged, so they don't replace the extracted
                        // frame or the decode error.
                        try {
                            retriever.release()
                        } catch (e: Exception) {
                            CrashLogger.error("LocalMediaPreview", "Release preview retriever failed", e)
                        }
                    }
                } else if (source.path.startsWith("content://")) {
                    BitmapDecoder.decodeUri(context, Uri.parse(source.path), targetSize)
                } else {
                    BitmapDecoder.decodePath(source.path.removePrefix("file://"), targetSize)
                }
                BitmapResource.obtain(bitmap, bitmapPool)
            } catch (error: Exception) {
                CrashLogger.error("LocalMediaPreview", "Decode selected media preview failed", error)
                null
            }
        }
    }

    companion object {
        /**
         * The last Glide instance that was registered with, compared by reference, so a new
         * instance gets the loader and decoder appended again.
         */
        private var glide: Glide? = null

        /**
         * Keeps two threads from appending to the same registry at once.
         */
        @Synchronized
        fun create(
            context: Context,
            path: String,
            isVideo: Boolean = false,
        ): LocalMediaPreview {
            val currentGlide = Glide.get(context)
            if (glide != currentGlide) {
                currentGlide.registry
                    .append(
                        LocalMediaPreview::class.java,
                        LocalMediaPreview::class.java,
                        UnitModelLoader.Factory.getInstance(),
                    )
                    .append(
                        LocalMediaPreview::class.java,
                        Bitmap::class.java,
                        PreviewBitmapDecoder(
                            currentGlide.bitmapPool,
                            context.applicationContext,
                        ),
                    )
                glide = currentGlide
            }
            return LocalMediaPreview(path, isVideo)
        }
    }
}
