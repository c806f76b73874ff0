/*
 * Shows one frame drawable in an ImageView and maps a fixed viewport rectangle onto the view with
 * a centred fit matrix, recomputed on every layout change and every new drawable. Playback starts
 * only after both start() and markReady() have been called, and setResource, markReady and start
 * each re-check that condition. The deferred completes with the first drawable set, so
 * awaitResource suspends until a drawable arrives and that drawable's awaitFinish returns.
 */
package com.dx.show.ui.widgets

import android.graphics.Matrix
import android.graphics.RectF
import android.widget.ImageView
import kotlinx.coroutines.CompletableDeferred
import kotlin.math.min

/**
 * Binds a frame drawable to an image view, mapping its viewport onto the view.
 */
class ImageTarget(
    private val imageView: ImageView,
    private val viewport: RectF,
    private val onReady: () -> Unit
) {

    /**
     * A CompletableDeferred completes only once, so later drawables do not change what
     * awaitResource sees; after clear cancels it, awaiting callers get a cancellation and later
     * setResource calls cannot complete it.
     */
    private val resourceDeferred = CompletableDeferred<BaseFrameDrawable>()
    private var resource: BaseFrameDrawable? = null
    var started = false
        private set
    var readyToPlay = false
        private set

    init {
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateMatrix()
        }
    }

    val hasResource: Boolean
        get() = resource != null

    suspend fun awaitResource() {
        val drawable = resourceDeferred.await()
        drawable.awaitFinish()
    }

    fun setResource(drawable: BaseFrameDrawable) {
        val previous = resource
        resource = drawable
        imageView.setImageDrawable(drawable)
        // The previous drawable is detached from the view before it is stopped and closed.
        if (previous != null && previous !== drawable) {
            previous.stop()
            previous.close()
        }
        updateMatrix()
        resourceDeferred.complete(drawable)
        // onReady runs on every setResource, before playback is re-checked.
        onReady()
        updatePlayback()
    }

    fun clear() {
        val drawable = resource
        resource = null
        resourceDeferred.cancel()
        imageView.setImageDrawable(null)
        drawable?.close()
    }

    fun markReady() {
        readyToPlay = true
        updatePlayback()
    }

    fun start() {
        started = true
        updatePlayback()
    }

    fun stop() {
        started = false
        // readyToPlay is left set, so a later start() resumes playback at once.
        resource?.stop()
    }

    fun updatePlayback() {
        if (!started || !readyToPlay) {
            return
        }
        resource?.start()
    }

    fun updateMatrix() {
        val width = imageView.width
        val height = imageView.height
        // Before the first layout the size is zero; the layout listener calls this again once a
        // size exists.
        if (width == 0 || height == 0) {
            return
        }
        val matrix = Matrix()
        // For example a 100x50 viewport in a 300x300 view scales by 3 to 300x150, offset down by
        // 75 to centre it.
        matrix.setRectToRect(viewport, RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        imageView.imageMatrix = matrix
    }

    fun computeScale(): Float {
        val width = imageView.width.toFloat()
        val height = imageView.height.toFloat()
        val scaleX = width / viewport.width()
        val scaleY = height / viewport.height()
        // Gives the same factor the CENTER fit uses; with an unlaid-out view it returns 0.
        return min(scaleX, scaleY)
    }
}
