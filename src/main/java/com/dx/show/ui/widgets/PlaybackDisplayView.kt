/*
 * Hosts a video output view, either a SurfaceView or a TextureView, and hands its Surface to a
 * bound consumer through surfaceChanged, signalling readiness through sizeChanged. For SurfaceView
 * output the surface is held back until its reported size matches the view's laid-out size. On API
 * 29+ with hardware acceleration it also waits for a committed frame, with the global layout
 * listener and holder callbacks retrying that commit. For TextureView output the buffer size is
 * set through fitSize and rotation is applied as a view matrix. onMeasure sizes the frame from the
 * aspect ratio and scale mode, and a SurfaceView whose surface no longer matches its measured size
 * is swapped for a fresh one. bindOutput attaches the consumer; unbindOutput detaches it and
 * removes the output view.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Build
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.logging.CrashLogger
import com.dx.show.app.core.util.ScaleMode
import kotlin.math.roundToInt

internal open class PlaybackDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, private val preferSurfaceOutput: Boolean = false
) : FrameLayout(context, attrs) {
    /**
     * Receives the current Surface, or null when the consumer must stop drawing into the old one.
     */
    private var surfaceChanged: ((Surface?) -> Unit)? = null
    private var sizeChanged: (() -> Unit)? = null
    /**
     * Replaced on resize and rotation changes, so every holder and texture callback first checks
     * identity against this field to ignore events from a retired view.
     */
    private var outputView: View = createOutputView(preferSurfaceOutput)
    private var outputSurface: Surface? = null
    /**
     * Set while a SurfaceView surface exists but has not yet been announced; bindOutput passes
     * null instead of the surface while it is set.
     */
    private var surfaceCallbackPending = false
    /**
     * Starts true so the first matching layout triggers a commit.
     */
    private var outputLayoutPending = true
    internal var outputFrameCommitted = false
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    private var pendingFrameCommit: Runnable? = null
    private var pendingOutputReplacement: Runnable? = null
    private var aspectRatio: Float? = null
    private var scaleMode = ScaleMode.SCALE_ASPECT_FILL
    private var videoBufferWidth = 0
    private var videoBufferHeight = 0
    private var videoBufferRotation = 0
    /**
     * Covers the case where surfaceChanged arrived before the view finished its own layout; once
     * sizes agree on a later layout pass, the commit is retried.
     */
    private val outputLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (!outputLayoutPending || outputView !is SurfaceView || !isSurfaceLayoutReady()) return
            commitSurfaceLayout()
        }
    }

    /**
     * Index 0 keeps the output behind any other children of this frame.
     */
    init { addView(outputView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    private fun createOutputView(usesSurface: Boolean): View =
        if (usesSurface) SurfaceView(context).also { surface ->
            if (Build.VERSION.SDK_INT >= 34) {
                // Ties the surface's lifetime to window attachment rather than to visibility.
                val surfaceLifecycle = SurfaceView.SURFACE_LIFECYCLE_FOLLOWS_ATTACHMENT
                surface.setSurfaceLifecycle(surfaceLifecycle)
            }
            surface.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    if (outputView !== surface) return
                    outputSurface = holder.surface
                    surfaceCallbackPending = true
                    // When frame commits apply, the announcement waits for
                    // dispatchSurfaceSizeChanged after a committed frame.
                    if (!requiresFrameCommit()) dispatchSurfaceCreated()
                }
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    if (outputView !== surface) return
                    surfaceWidth = width; surfaceHeight = height
                    // Discards any pending commit first, so a commit registered for the old size
                    // cannot announce readiness.
                    invalidateSurfaceLayout()
                    if (isSurfaceLayoutReady()) commitSurfaceLayout()
                }
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    if (outputView !== surface) return
                    onOutputDestroyed()
                }
            })
        }
        else TextureView(context).also { texture -> texture.surfaceTextureListener = textureListener(texture) }

    private fun dispatchSurfaceCreated() {
        if (!surfaceCallbackPending) return
        surfaceCallbackPending = false
        surfaceChanged?.invoke(outputSurface)
    }

    /**
     * Announces the surface before the size, so the consumer already holds the surface when
     * sizeChanged runs.
     */
    internal fun dispatchSurfaceSizeChanged() {
        outputLayoutPending = false
        dispatchSurfaceCreated()
        sizeChanged?.invoke()
    }

    /**
     * Registration happens only on API 29+ through commitSurfaceLayout, so unregistering is
     * limited to the same range.
     */
    private fun invalidateSurfaceLayout() {
        val registered = pendingFrameCommit
        if (registered != null && Build.VERSION.SDK_INT >= 29 && viewTreeObserver.isAlive) {
            viewTreeObserver.unregisterFrameCommitCallback(registered)
        }
        pendingFrameCommit = null
        outputFrameCommitted = false
        outputLayoutPending = true
    }

    /**
     * Example: a surface reported at 1920x1080 while the view now measures 1920x800 stays not
     * ready until a matching surfaceChanged arrives.
     */
    internal fun isSurfaceLayoutReady(): Boolean = isOutputSurfaceAvailable() && pendingOutputReplacement == null &&
        !isLayoutRequested && !outputView.isLayoutRequested && surfaceWidth > 0 && surfaceHeight > 0 &&
        surfaceWidth == outputView.width && surfaceHeight == outputView.height

    private fun onOutputDestroyed() {
        // The finally releases state even if the consumer's callback throws.
        try { surfaceChanged?.invoke(null) } finally { releaseSurface() }
    }
    private fun releaseSurface() {
        pendingOutputReplacement?.let(::removeCallbacks); pendingOutputReplacement = null
        surfaceCallbackPending = false; surfaceWidth = 0; surfaceHeight = 0; invalidateSurfaceLayout()
        val surface = outputSurface ?: return; outputSurface = null
        // A SurfaceView's surface belongs to its holder; only surfaces created here are released.
        if (outputView !is SurfaceView) {
            try { surface.release() } catch (e: Exception) {
                CrashLogger.error("PlaybackDisplayView", "Release display surface failed", e)
            }
        }
    }

    /**
     * Swaps in a new SurfaceView instead of waiting for the old one to resize. Example: with the
     * surface at 1920x1080 and a new measure of 1920x800, a replacement is scheduled. If the
     * measure has returned to 1920x1080 when it runs, only the commit is retried.
     */
    private fun replaceResizedSurfaceOutput() {
        val current = outputView as? SurfaceView ?: return
        if (!isOutputSurfaceAvailable() || surfaceWidth <= 0 || surfaceHeight <= 0 || pendingOutputReplacement != null) return
        if (current.measuredWidth == surfaceWidth && current.measuredHeight == surfaceHeight) return
        invalidateSurfaceLayout()
        val originalWidth = surfaceWidth; val originalHeight = surfaceHeight
        lateinit var replace: Runnable
        replace = object : Runnable {
            override fun run() {
                // Drops this runnable if a newer replacement or another view swap has superseded
                // it.
                if (pendingOutputReplacement !== replace || outputView !== current) return
                pendingOutputReplacement = null
                val width = current.measuredWidth; val height = current.measuredHeight
                if (width == originalWidth && height == originalHeight) { if (isSurfaceLayoutReady()) commitSurfaceLayout(); return }
                surfaceChanged?.invoke(null); releaseSurface()
                outputView = createOutputView(true); removeView(current)
                addView(outputView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                // Pre-measures the new view to the exact size the old one had reached.
                outputView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                )
            }
        }
        pendingOutputReplacement = replace
        // With frame commits it is posted so the current measure pass completes first; otherwise
        // it runs inline.
        if (isAttachedToWindow && requiresFrameCommit()) post(replace) else replace.run()
    }

    private fun requiresFrameCommit(): Boolean = Build.VERSION.SDK_INT >= 29 && isHardwareAccelerated

    /**
     * Only one commit may be in flight; invalidateSurfaceLayout clears it to allow a new one.
     */
    private fun commitSurfaceLayout() {
        if (pendingFrameCommit != null) return
        if (!requiresFrameCommit()) {
            outputFrameCommitted = true; dispatchSurfaceSizeChanged(); return
        }
        lateinit var commit: Runnable
        // After the frame commits, the work is posted once more, then dropped if invalidated in
        // the meantime, and readiness is re-checked before announcing.
        commit = Runnable {
            post {
                if (pendingFrameCommit !== commit) return@post
                pendingFrameCommit = null
                if (isSurfaceLayoutReady()) { outputFrameCommitted = true; dispatchSurfaceSizeChanged() }
            }
        }
        pendingFrameCommit = commit
        viewTreeObserver.registerFrameCommitCallback(commit)
        // Forces a frame so the commit callback actually fires.
        invalidate()
    }

    private fun textureListener(texture: TextureView) = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            if (outputView !== texture) return
            updateOutputBufferSize(surfaceTexture, width, height)
            updateVideoBufferTransform()
            // This Surface is created here and is released by releaseSurface, unlike a
            // SurfaceView's holder surface.
            outputSurface = Surface(surfaceTexture)
            surfaceChanged?.invoke(outputSurface); sizeChanged?.invoke()
        }
        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            if (outputView !== texture) return
            updateOutputBufferSize(surfaceTexture, width, height); updateVideoBufferTransform(); sizeChanged?.invoke()
        }
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // Returning true lets the TextureView release its SurfaceTexture itself.
            if (outputView === texture) onOutputDestroyed(); return true
        }
        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit
    }

    private fun updateOutputBufferSize(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // Skips until the view has a real size.
        if (width <= 0 || height <= 0) return
        val fitted = fitSize(width, height, videoBufferWidth, videoBufferHeight)
        surfaceTexture.setDefaultBufferSize(fitted.width, fitted.height)
    }

    /**
     * The matrix stays identity when the view is unsized or the rotation is not 90, 180 or 270, so
     * setTransform also clears an earlier rotation. For 90, (0,0) maps to (width,0), (width,0) to
     * (width,height) and (0,height) to (0,0): a clockwise turn within the same box.
     */
    private fun updateVideoBufferTransform() {
        val texture = outputView as? TextureView ?: return
        val width = texture.width.toFloat()
        val height = texture.height.toFloat()
        val matrix = Matrix()
        if (width > 0f && height > 0f) {
            val rotatedDestination = when (videoBufferRotation) {
                90 -> floatArrayOf(width, 0f, width, height, 0f, 0f)
                180 -> floatArrayOf(width, height, 0f, height, width, 0f)
                270 -> floatArrayOf(0f, height, 0f, 0f, width, height)
                else -> null
            }
            if (rotatedDestination != null) matrix.setPolyToPoly(
                floatArrayOf(0f, 0f, width, 0f, 0f, height), 0,
                rotatedDestination, 0, 3
            )
        }
        texture.setTransform(matrix)
    }

    /**
     * Re-adds the output if unbindOutput removed it. An already-available TextureView gets its
     * Surface built here, since its available callback will not fire again. A SurfaceView surface
     * still awaiting its commit is passed as null.
     */
    internal fun bindOutput(onSurfaceChanged: (Surface?) -> Unit, onSizeChanged: () -> Unit) {
        surfaceChanged = onSurfaceChanged
        sizeChanged = onSizeChanged
        if (outputView.parent == null) {
            addView(outputView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        val texture = outputView as? TextureView
        if (
            outputSurface == null &&
            texture?.isAvailable == true &&
            texture.surfaceTexture != null
        ) {
            outputSurface = Surface(checkNotNull(texture.surfaceTexture))
        }
        onSurfaceChanged(outputSurface.takeUnless { surfaceCallbackPending })
        if (isOutputReady()) onSizeChanged()
    }

    /**
     * TextureView output is ready once its surface is valid; SurfaceView output also needs
     * matching layout and a committed frame.
     */
    internal fun isOutputReady(): Boolean = isOutputSurfaceAvailable() &&
        (outputView !is SurfaceView || isSurfaceLayoutReady() && outputFrameCommitted)

    internal fun isOutputSurfaceAvailable(): Boolean = outputSurface?.isValid == true

    override fun onAttachedToWindow() {
        // Each attach forces sizes to be re-confirmed with a fresh commit.
        super.onAttachedToWindow(); invalidateSurfaceLayout()
        viewTreeObserver.addOnGlobalLayoutListener(outputLayoutListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(outputLayoutListener)
        // Cancels queued replacement and commit work before the view leaves the window.
        pendingOutputReplacement?.let(::removeCallbacks); pendingOutputReplacement = null; invalidateSurfaceLayout(); super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) updateVideoBufferTransform()
    }

    /**
     * Example with a 1200x400 box and ratio 1.5: FILL takes fitWidth false, giving 1200x800 and
     * overflowing vertically; FIT takes fitWidth true, giving 600x400.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ratio = aspectRatio
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
        val availableHeight = MeasureSpec.getSize(heightMeasureSpec)
        if (ratio == null || availableWidth == 0 || availableHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); replaceResizedSurfaceOutput(); return
        }
        val fillBox = scaleMode == ScaleMode.SCALE_ASPECT_FILL
        // True means the width is derived from the full height; the scale mode inverts which side
        // is kept.
        val fitWidth = (availableWidth.toFloat() / availableHeight.toFloat() < ratio) == fillBox
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                if (fitWidth) (availableHeight * ratio).roundToInt() else availableWidth,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                if (fitWidth) availableHeight else (availableWidth / ratio).roundToInt(),
                MeasureSpec.EXACTLY
            )
        )
        replaceResizedSurfaceOutput()
    }

    internal fun setVideoBufferRotation(rotationDegrees: Int) {
        if (videoBufferRotation == rotationDegrees) return
        videoBufferRotation = rotationDegrees
        // SurfaceView is used only when preferred and unrotated, because rotation is applied
        // through the TextureView matrix.
        val desiredSurface = preferSurfaceOutput && rotationDegrees == 0
        if (desiredSurface != (outputView is SurfaceView)) {
            surfaceChanged?.invoke(null); releaseSurface()
            val previous = outputView
            // An unbound output stays detached after the swap.
            val connected = previous.parent === this
            outputView = createOutputView(desiredSurface); removeView(previous)
            if (connected) addView(outputView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        updateVideoBufferTransform()
    }

    /**
     * Returns true only when an existing, sized TextureView buffer was actually resized.
     */
    internal fun setVideoBufferSize(width: Int, height: Int): Boolean {
        if (videoBufferWidth == width && videoBufferHeight == height) return false
        videoBufferWidth = width; videoBufferHeight = height
        val texture = outputView as? TextureView ?: return false
        val outputSurface = texture.surfaceTexture ?: return false
        if (outputView.width <= 0 || outputView.height <= 0) return false
        updateOutputBufferSize(outputSurface, outputView.width, outputView.height); return true
    }

    fun setVideoLayout(aspectRatio: Float?, scaleMode: ScaleMode) {
        if (this.aspectRatio == aspectRatio && this.scaleMode == scaleMode) return
        this.aspectRatio = aspectRatio; this.scaleMode = scaleMode
        // Makes SurfaceView output re-commit after the relayout that follows.
        invalidateSurfaceLayout()
        requestLayout()
    }

    /**
     * Callbacks are cleared first, and releaseSurface itself sends no null, so the consumer is not
     * notified here.
     */
    internal fun unbindOutput() {
        surfaceChanged = null
        sizeChanged = null
        releaseSurface()
        removeView(outputView)
    }
}
