/*
 * Draws cached artwork that is revealed over one second of progress from BaseFrameDrawable's frame
 * loop. advance stores the progress and passes it to the SplashPathDrawer. draw maps the bounds
 * onto a 531×342 space and offsets by the viewport origin. It then composites the artwork with the
 * drawer's output, which serves as a DST_IN mask.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import app.resources.RenderDefaults

class ArtworkDrawable(
    private val artwork: SplashArtworkCache,
    scheduler: FrameScheduler = ChoreographerFrameScheduler()
) : BaseFrameDrawable(scheduler) {

    private val player = SplashPathDrawer(artwork.revealTracks)
    private val artworkBounds = RectF(0f, 0f, artwork.width.toFloat(), artwork.height.toFloat())
    private val viewportBounds = defaultViewport()
    /**
     * DST_IN keeps what is under this layer only where the layer has alpha, so the drawer's
     * strokes act as the mask.
     */
    private val maskPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    private var progress = 0.0

    override fun getIntrinsicWidth(): Int = 531

    override fun getIntrinsicHeight(): Int = 342

    override fun advance(progress: Double): Boolean {
        this.progress = progress
        player.setProgress(progress)
        // This always returns true, so the base loop ends as soon as elapsed time reaches one
        // second.
        return true
    }

    override fun draw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // For example, bounds of 1062×684 scale by 2 on each axis.
        canvas.scale(
            bounds.width() / intrinsicWidth.toFloat(),
            bounds.height() / intrinsicHeight.toFloat()
        )
        canvas.translate(viewportBounds.left, viewportBounds.top)

        val outputLayer = canvas.saveLayer(artworkBounds, null)
        artwork.draw(canvas, currentAlpha, currentColorFilter)
        // At progress 1.0 the mask layer is skipped, so the first artwork draw stays unmasked.
        if (progress < 1.0) {
            val maskLayer = canvas.saveLayer(artworkBounds, maskPaint)
            player.draw(canvas)
            canvas.restoreToCount(maskLayer)
        }
        artwork.drawMasked(canvas, maskPaint)
        canvas.restoreToCount(outputLayer)

        canvas.restoreToCount(saved)
    }

    override fun release() {
        player.reset()
        artwork.recycle()
    }

    companion object {
        fun defaultViewport(): RectF =
            RectF(38f, 35f, 489f, 316f)

        suspend fun load(context: Context, scale: Float): ArtworkDrawable = ArtworkDrawable(
            RoomInfoConverter.loadSplash(context, RenderDefaults.AppIcons, scale)
        )
    }
}
