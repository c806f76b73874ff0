/*
 * Loads a bitmap into the image view with Glide, either the cover alone or a decoded video frame
 * that uses the cover as thumbnail and error fallback. loadMedia skips calls that repeat the last
 * key and URLs, and reset clears those values and the running request. updateVisibility hides the
 * image only after the player has drawn its first frame while the container holds a child, and the
 * hierarchy listener shows it again once the last child is removed.
 */
package com.dx.show.app.core.util

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.UnitModelLoader
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Shows a cover image or a frame of the video in [imageView]. The image is shown again once the player container has no children left.
 */
class VideoCoverLoader(
    private val imageView: ImageView,
    private val playerContainer: ViewGroup
) {
    private var requestManager: RequestManager? = null
    /**
     * The last values given to loadMedia; they are null after reset, so the next load always runs.
     */
    private var mediaKey: String? = null
    private var videoUrl: String? = null
    private var coverUrl: String? = null

    init {
        playerContainer.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) = Unit
            override fun onChildViewRemoved(parent: View?, child: View?) {
                // Any removal that leaves the container empty shows the image, whatever
                // updateVisibility set before.
                if (playerContainer.childCount == 0) imageView.visibility = View.VISIBLE
            }
        })
    }

    fun loadMedia(
        mediaKey: String,
        videoUrl: String,
        coverUrl: String = ""
    ) {
        // With the same key and URLs, the current request or image is kept, so binding the same
        // item again costs nothing.
        if (this.mediaKey == mediaKey && this.videoUrl == videoUrl && this.coverUrl == coverUrl) return
        this.mediaKey = mediaKey
        this.videoUrl = videoUrl
        this.coverUrl = coverUrl
        imageView.visibility = View.VISIBLE
        val manager = Glide.with(imageView).also { requestManager = it }
        // The cover request is built first, so it can be used alone when there is no video or
        // attached below as thumbnail.
        val thumbnail = manager.asBitmap()
            .load(coverUrl.ifBlank { null })
            .override(720, 1280)
            .dontTransform()
            .dontAnimate()
            .listener(listener)
        if (videoUrl.isBlank()) {
            thumbnail.into(imageView)
            return
        }

        // A frame of the video is decoded; the cover, if any, serves as thumbnail and as fallback on error.
        val glide = Glide.get(imageView.context)
        // The loaders must be in the registry before a VideoSource model is loaded, or Glide has
        // no path from it to a Bitmap.
        registerLoaders(glide)
        manager.asBitmap()
            .load(VideoSource(videoUrl))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .override(720, 1280)
            .dontTransform()
            .dontAnimate()
            .listener(listener)
            .also { request ->
                if (coverUrl.isNotBlank()) request.thumbnail(thumbnail).error(thumbnail.clone())
            }
            .into(imageView)
    }

    /**
     * A blank video URL sends loadMedia down the cover-only path.
     */
    fun loadCover(mediaKey: String, coverUrl: String) = loadMedia(mediaKey, videoUrl = "", coverUrl = coverUrl)

    fun reset() {
        mediaKey = null
        videoUrl = null
        coverUrl = null
        // Clearing through the stored manager stops a load still running from filling the view
        // after reset.
        requestManager?.clear(imageView)
        requestManager = null
        imageView.setImageDrawable(null)
        imageView.visibility = View.VISIBLE
    }

    fun updateVisibility(playerRenderedFirstFrame: Boolean) {
        // Example: if the first frame is rendered but the container is empty, the cover stays
        // visible.
        imageView.visibility = if (playerRenderedFirstFrame && playerContainer.childCount != 0) View.GONE else View.VISIBLE
    }

    // Landscape bitmaps are shown whole; portrait bitmaps fill the view.
    private val listener = object : RequestListener<Bitmap> {
        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Example: a 1280x720 bitmap gets FIT_CENTER, while 720x1280 or a square bitmap gets
            // CENTER_CROP.
            imageView.scaleType = if (resource.width > resource.height) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            // Returning false lets Glide still set the bitmap on the target.
            return false
        }

        // Returning false leaves the failure to Glide, which then runs the error request if one is
        // set.
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean = false
    }

    companion object {
        // The Glide instance whose registry already has the video loaders.
        var registeredGlide: Glide? = null

        fun registerLoaders(glide: Glide) {
            // This is an identity check, so a new Glide instance gets its own registration while
            // the same one is never appended to twice.
            if (registeredGlide === glide) return
            // The unit loader passes VideoSource through as its own data, and the second entry
            // registers the decoder from VideoSource to Bitmap with the shared bitmap pool.
            glide.registry
                .append(VideoSource::class.java, VideoSource::class.java, UnitModelLoader.Factory.getInstance())
                .append(VideoSource::class.java, Bitmap::class.java, VideoFrameDecoder(glide.bitmapPool))
            registeredGlide = glide
        }
    }
}
