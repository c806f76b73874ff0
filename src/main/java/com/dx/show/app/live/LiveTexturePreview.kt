/*
 * Presents a TextureView as a SurfaceHolder so that code written for SurfaceView can draw into it.
 * The texture listener callbacks drive the holder's lifecycle. When the texture becomes available,
 * a Surface is wrapped around it, and registered callbacks get surfaceCreated and then
 * surfaceChanged. Size changes resize the buffer and send surfaceChanged, and destruction sends
 * surfaceDestroyed before releasing the Surface. A fixed size set through the holder overrides the
 * view size for the buffer.
 */
package com.dx.show.app.live

import android.content.Context
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import java.util.concurrent.CopyOnWriteArraySet

class LiveTexturePreview(context: Context) : TextureView(context), TextureView.SurfaceTextureListener {
    /**
     * A copy-on-write set lets a callback add or remove callbacks during dispatch without a
     * concurrent-modification error, and it ignores duplicates.
     */
    private val callbacks = CopyOnWriteArraySet<SurfaceHolder.Callback>()
    private val surfaceFrame = Rect()
    private var outputSurface: Surface? = null
    /**
     * True only while the surfaceCreated callbacks run, which isCreating reports.
     */
    private var creatingSurface = false
    /**
     * Zero means the buffer follows the view size; setFixedSize sets these and setSizeFromLayout
     * clears them.
     */
    private var fixedWidth = 0
    private var fixedHeight = 0

    val holder: SurfaceHolder = object : SurfaceHolder {
        override fun addCallback(callback: SurfaceHolder.Callback) {
            callbacks.add(callback)
        }

        override fun getSurface(): Surface? = outputSurface

        // Returns a copy, so callers cannot change the stored frame.
        override fun getSurfaceFrame(): Rect = Rect(surfaceFrame)

        override fun isCreating(): Boolean = creatingSurface

        override fun lockCanvas(): Canvas? = outputSurface?.lockCanvas(null)

        override fun lockCanvas(dirty: Rect?): Canvas? {
            return outputSurface?.lockCanvas(dirty)
        }

        override fun lockHardwareCanvas(): Canvas? = outputSurface?.lockHardwareCanvas()

        override fun removeCallback(callback: SurfaceHolder.Callback) {
            callbacks.remove(callback)
        }

        override fun setFixedSize(width: Int, height: Int) {
            fixedWidth = width
            fixedHeight = height
            // Applies right away if the texture exists; otherwise onSurfaceTextureAvailable picks
            // up the fixed size.
            updateSurfaceSize(this@LiveTexturePreview.width, this@LiveTexturePreview.height)
        }

        // Format, keep-screen-on and type requests are accepted and ignored.
        override fun setFormat(format: Int) = Unit

        override fun setKeepScreenOn(keepScreenOn: Boolean) = Unit

        override fun setSizeFromLayout() {
            fixedWidth = 0
            fixedHeight = 0
            updateSurfaceSize(this@LiveTexturePreview.width, this@LiveTexturePreview.height)
        }

        override fun setType(type: Int) = Unit

        override fun unlockCanvasAndPost(canvas: Canvas) {
            outputSurface?.unlockCanvasAndPost(canvas)
        }
    }

    // A SurfaceView whose holder is backed by this TextureView's surface.
    val sdkSurfaceView: SurfaceView by lazy {
        object : SurfaceView(context) {
            override fun getHolder(): SurfaceHolder = this@LiveTexturePreview.holder
        }
    }

    init {
        // Non-opaque, so transparent pixels show the views behind.
        isOpaque = false
        surfaceTextureListener = this
    }

    private fun dispatchSurfaceChanged() {
        val currentHolder = holder
        for (callback in callbacks) {
            callback.surfaceChanged(
                currentHolder,
                PixelFormat.RGBA_8888,
                surfaceFrame.width(),
                surfaceFrame.height()
            )
        }
    }

    private fun updateSurfaceSize(viewWidth: Int, viewHeight: Int) {
        val surfaceTexture = surfaceTexture ?: return
        val targetWidth = if (fixedWidth > 0) fixedWidth else viewWidth
        val targetHeight = if (fixedHeight > 0) fixedHeight else viewHeight
        // Skips zero or negative sizes, such as before layout, and leaves the previous frame in
        // place.
        if (targetWidth <= 0 || targetHeight <= 0) return

        surfaceTexture.setDefaultBufferSize(targetWidth, targetHeight)
        surfaceFrame.set(0, 0, targetWidth, targetHeight)
        dispatchSurfaceChanged()
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val targetWidth = if (fixedWidth > 0) fixedWidth else width
        val targetHeight = if (fixedHeight > 0) fixedHeight else height
        texture.setDefaultBufferSize(targetWidth, targetHeight)
        surfaceFrame.set(0, 0, targetWidth, targetHeight)
        outputSurface = Surface(texture)

        val currentHolder = holder
        creatingSurface = true
        try {
            for (callback in callbacks) {
                callback.surfaceCreated(currentHolder)
            }
        } finally {
            // Reset in finally so that a throwing callback does not leave isCreating true.
            creatingSurface = false
        }
        dispatchSurfaceChanged()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        updateSurfaceSize(width, height)
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        val currentHolder = holder
        try {
            for (callback in callbacks) {
                callback.surfaceDestroyed(currentHolder)
            }
        } finally {
            // The Surface is released even if a callback throws, and returning true lets the
            // TextureView release the SurfaceTexture.
            outputSurface?.release()
            outputSurface = null
            surfaceFrame.setEmpty()
        }
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
}
