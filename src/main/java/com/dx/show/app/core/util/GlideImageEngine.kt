package com.dx.show.app.core.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import app.logging.CrashLogger
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine

/**
 * PictureSelector image engine backed by Glide.
 */
object GlideImageEngine : ImageEngine {

    fun createPreviewModel(context: Context, url: String): LocalMediaPreview {
        val isVideo = try {
            if (url.startsWith("content://")) {
                context.contentResolver.getType(Uri.parse(url))?.startsWith("video/") == true
            } else {
                PictureMimeType.isUrlHasVideo(url)
            }
        } catch (error: Exception) {
            CrashLogger.error("MediaPicker", "Read preview media type failed", error)
            false
        }
        return LocalMediaPreview.create(context, url, isVideo)
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
    ) {
        // Full preview is bounded to 2048x2048 with fitCenter, so the whole image shows without
        // cropping.
        Glide.with(imageView)
            .asBitmap()
            .load(createPreviewModel(context, url))
            .override(2048, 2048)
            .fitCenter()
            .into(imageView)
    }

    override fun loadGridImage(
        context: Context,
        url: String,
        imageView: ImageView,
    ) {
        // Grid thumbnail is 360x360 with centerCrop, so it fills the cell and the overflow is
        // trimmed.
        Glide.with(imageView)
            .asBitmap()
            .load(createPreviewModel(context, url))
            .override(360, 360)
            .centerCrop()
            .into(imageView)
    }

    /**
     * Null or not-alive contexts are skipped, because Glide.with throws for a destroyed Activity.
     */
    override fun pauseRequests(context: Context?) {
        if (context != null && context.isActivityAlive()) {
            Glide.with(context).pauseRequests()
        }
    }

    override fun resumeRequests(context: Context?) {
        if (context != null && context.isActivityAlive()) {
            Glide.with(context).resumeRequests()
        }
    }

    override fun loadImage(
        context: Context,
        imageView: ImageView,
        url: String,
        maxWidth: Int,
        maxHeight: Int,
    ) {
        // Caller limits are clamped to 1..2048: a 0 or negative size becomes 1 and 4000 becomes
        // 2048, which keeps the override positive and bounded.
        Glide.with(imageView)
            .asBitmap()
            .load(createPreviewModel(context, url))
            .override(
                maxWidth.coerceIn(1, 2048),
                maxHeight.coerceIn(1, 2048),
            )
            .fitCenter()
            .into(imageView)
    }

    override fun loadAlbumCover(
        context: Context,
        url: String,
        imageView: ImageView,
    ) {
        // Album cover uses the smallest target, 180x180, and is cropped to fill.
        Glide.with(imageView)
            .asBitmap()
            .load(createPreviewModel(context, url))
            .override(180, 180)
            .centerCrop()
            .into(imageView)
    }

}
