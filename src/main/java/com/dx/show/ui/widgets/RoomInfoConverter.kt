/*
 * Turns a binary splash vector format into paths and paints, renders them into bitmaps, and caches
 * the rendered result on disk. loadSplash reads the raw resource, derives a cache key from the
 * bytes and scale, and tries to decode a cached SplashArtworkCache. If there is no cached copy, or
 * it fails to decode, loadSplash runs parseSplash, then render, serializes the result and writes
 * it to disk. Cancellation arrives as a checkActive callback that throws, and any bitmap created
 * before a failure is recycled.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import androidx.annotation.RawRes
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.coroutines.coroutineContext
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class RoomInfoConverter(
    val width: Int,
    val height: Int,
    private val coverage: List<Pair<Path, Int>>,
    private val shapes: List<Pair<Path, Paint>>,
    private val finalOutline: Path?,
    val reveal: List<SplashTimedPath>,
    val disappear: List<SplashTimedPath>,
    val timelineData: ByteArray
) {
    /**
     * Null when the parsed outline path was empty.
     */
    val finalPath: Path? get() = finalOutline
    val shapeCount: Int get() = shapes.size
    /**
     * In unscaled artwork units; drawLayers runs on canvases already scaled by scale * 2, so these
     * bounds still cover the whole bitmap.
     */
    private val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    private val layerPaint = Paint()
    private val coveragePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * DST_IN keeps the shapes beneath only where the coverage draws, multiplied by its alpha.
     */
    private val maskPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    /**
     * checkActive must throw to abort; it is called between each costly step.
     */
    fun render(scale: Float, checkActive: () -> Unit): SplashArtworkCache {
        checkActive()
        // Rounds up so edge pixels are not cut, e.g. 301 * 0.5 = 150.5 gives 151.
        val targetWidth = ceil(width * scale).toInt()
        val targetHeight = ceil(height * scale).toInt()
        val targetBounds = RectF(0f, 0f, targetWidth.toFloat(), targetHeight.toFloat())
        val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        var colorBitmap: Bitmap? = null
        var alphaBitmap: Bitmap? = null
        try {
            colorBitmap = renderBitmap(checkActive, targetWidth, targetHeight, targetBounds, bitmapPaint, scale, Bitmap.Config.ARGB_8888) { canvas ->
                drawLayers(canvas, 255, null)
            }
            // With no outline the alpha bitmap stays null.
            finalOutline?.let { path ->
                alphaBitmap = renderBitmap(checkActive, targetWidth, targetHeight, targetBounds, bitmapPaint, scale, Bitmap.Config.ALPHA_8) { canvas ->
                    canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG))
                }
            }
            checkActive()
            // The frames are copied because loadSplash calls resetPaths on this converter right
            // after rendering, which would empty shared paths.
            return SplashArtworkCache(
                colorBitmap,
                alphaBitmap,
                scale,
                width,
                height,
                shapeCount,
                copyFrames(checkActive, reveal),
                copyFrames(checkActive, disappear),
                timelineData
            )
        } catch (error: Throwable) {
            // The caller never receives these partial bitmaps, so they are freed here before
            // rethrowing.
            colorBitmap?.recycle()
            alphaBitmap?.recycle()
            throw error
        }
    }

    // Draws at twice the target size and scales down for smoother edges.
    private fun renderBitmap(
        checkActive: () -> Unit,
        targetWidth: Int,
        targetHeight: Int,
        targetBounds: RectF,
        bitmapPaint: Paint,
        scale: Float,
        config: Bitmap.Config,
        draw: (Canvas) -> Unit
    ): Bitmap {
        checkActive()
        // A 150x100 target draws into a 300x200 bitmap.
        val supersampled = Bitmap.createBitmap(targetWidth * 2, targetHeight * 2, config)
        var output: Bitmap? = null
        try {
            val supersampledCanvas = Canvas(supersampled)
            // Maps artwork units straight to supersampled pixels.
            supersampledCanvas.scale(scale * 2, scale * 2)
            draw(supersampledCanvas)
            checkActive()
            output = Bitmap.createBitmap(targetWidth, targetHeight, config)
            // A null source rect takes the whole supersampled bitmap, and the filtered downscale
            // averages each 2x2 block.
            Canvas(output).drawBitmap(supersampled, null, targetBounds, bitmapPaint)
            checkActive()
            return output
        } catch (error: Throwable) {
            // Only the output is handed back, so the supersampled bitmap is freed in every case,
            // on success too.
            output?.recycle()
            throw error
        } finally {
            supersampled.recycle()
        }
    }

    /**
     * alpha and colorFilter apply to the composited artwork as one layer, not to each shape.
     */
    fun drawLayers(canvas: Canvas, alpha: Int, colorFilter: ColorFilter?) {
        layerPaint.alpha = alpha
        layerPaint.colorFilter = colorFilter
        val layer = canvas.saveLayer(bounds, layerPaint)
        shapes.forEach { (path, paint) -> canvas.drawPath(path, paint) }
        // Whatever is drawn into this layer masks the shapes already in the outer layer when it is
        // restored.
        val maskLayer = canvas.saveLayer(bounds, maskPaint)
        coverage.forEach { (path, pathAlpha) ->
            coveragePaint.alpha = pathAlpha
            canvas.drawPath(path, coveragePaint)
        }
        // Restore order matters: the mask must merge into the shape layer before that layer
        // reaches the canvas.
        canvas.restoreToCount(maskLayer)
        canvas.restoreToCount(layer)
    }

    /**
     * Frees path data and shaders; afterwards this converter draws nothing.
     */
    fun resetPaths() {
        finalOutline?.reset()
        for ((path, paint) in shapes) {
            path.reset()
            paint.shader = null
        }
        (reveal + disappear).forEach { it.path.reset() }
        coverage.forEach { it.first.reset() }
    }

    companion object {
        private fun copyFrames(checkActive: () -> Unit, frames: List<SplashTimedPath>): List<SplashTimedPath> =
            frames.map { frame ->
                checkActive()
                frame.copy(path = Path(frame.path))
            }

        /**
         * The resource is read on the IO dispatcher, while key creation, decoding and rendering
         * run on the path dispatcher.
         */
        suspend fun loadSplash(
            context: Context,
            @RawRes resId: Int,
            scale: Float,
            ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
            pathDispatcher: CoroutineDispatcher = Dispatchers.Default
        ): SplashArtworkCache {
            val resources = context.resources
            val vectorData = withContext(ioDispatcher) {
                resources.openRawResource(resId).use { it.readBytes() }
            }
            // The key depends on both the bytes and the scale, so a changed resource or scale
            // misses the cache.
            val cacheKey = withContext(pathDispatcher) { SplashArtworkDiskCache.createKey(vectorData, scale) }
            val diskCache = withContext(ioDispatcher) {
                // Skips the 4-byte magic, then reads width and height as unsigned 16-bit values,
                // the same layout parseSplash reads.
                val buffer = ByteBuffer.wrap(vectorData)
                buffer.int
                val width = buffer.short.toInt() and 0xFFFF
                val height = buffer.short.toInt() and 0xFFFF
                SplashArtworkDiskCache(
                    directory = File(context.cacheDir, "splash-artwork"),
                    assetName = resources.getResourceEntryName(resId),
                    key = cacheKey,
                    maxBytes = ceil(width * scale).toLong() * ceil(height * scale).toLong() * 5 + vectorData.size + 256
                )
            }
            var cache: SplashArtworkCache? = null
            // The cache is released on failure unless it was already handed to the caller.
            var returned = false
            try {
                withContext(ioDispatcher) {
                    diskCache.readCache()
                }?.let { cachedFile ->
                    try {
                        withContext(pathDispatcher) {
                            cache = SplashArtworkCache.load(cachedFile, cacheKey, scale, vectorData) { coroutineContext.ensureActive() }
                        }
                    } catch (error: IOException) {
                        withContext(NonCancellable + ioDispatcher) {
                            diskCache.handleDecodeFailure(error)
                        }
                    } catch (error: IllegalArgumentException) {
                        withContext(NonCancellable + ioDispatcher) {
                            diskCache.handleDecodeFailure(error)
                        }
                    }
                }
                if (cache == null) {
                    val cacheBytes = withContext(pathDispatcher) {
                        val converter = parseSplash(vectorData) { coroutineContext.ensureActive() }
                        try {
                            // Assigned to the outer variable so the finally block recycles it if
                            // serialization or the disk write fails.
                            cache = converter.render(scale) { coroutineContext.ensureActive() }
                        } finally {
                            // Runs after a failed render too; the parsed paths are not needed once
                            // bitmaps exist.
                            converter.resetPaths()
                        }
                        checkNotNull(cache).serialize(cacheKey) { coroutineContext.ensureActive() }
                    }
                    withContext(ioDispatcher) {
                        diskCache.writeCache(cacheBytes) { coroutineContext.ensureActive() }
                    }
                }
                // A cancellation here still recycles the cache, since returned is false.
                coroutineContext.ensureActive()
                val result = checkNotNull(cache)
                // Set just before returning so the finally block leaves the handed-out cache
                // alone.
                returned = true
                return result
            } finally {
                if (!returned) {
                    cache?.recycle()
                }
            }
        }

        /**
         * Reads, in order, the magic, width, height, stroke width, the coverage paths with alphas,
         * the shapes with colour and optional gradient, the final outline, then two frame lists.
         * Truncated data makes DataInputStream throw EOFException.
         */
        fun parseSplash(
            data: ByteArray,
            checkActive: () -> Unit
        ): RoomInfoConverter = DataInputStream(ByteArrayInputStream(data)).use { input ->
            // Format magic number
            require(input.readInt() == 1398165553) { "Unsupported splash vector version" }
            val width = input.readUnsignedShort()
            val height = input.readUnsignedShort()
            val strokeWidth = input.readFloat()
            val coverage = List(input.readUnsignedByte()) {
                input.readUnsignedByte() to input.readPath(checkActive)
            }.map { (alpha, path) -> path to alpha }
            val shapeCount = input.readUnsignedShort()
            val shapes = ArrayList<Pair<Path, Paint>>(shapeCount)
            repeat(shapeCount) {
                checkActive()
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = input.readInt()
                    // A zero stroke fills only; otherwise every shape grows by half the stroke
                    // width.
                    style = if (strokeWidth == 0f) Paint.Style.FILL else Paint.Style.FILL_AND_STROKE
                    this.strokeWidth = strokeWidth
                    strokeJoin = Paint.Join.ROUND
                    if (input.readBoolean()) {
                        // Arguments are evaluated left to right, so they read the stream in order:
                        // two points, then two colours.
                        shader = LinearGradient(
                            input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat(),
                            input.readInt(), input.readInt(), Shader.TileMode.CLAMP
                        )
                    }
                }
                shapes += input.readPath(checkActive) to paint
            }
            // Only a non-empty outline switches the outline and the coverage paths from EVEN_ODD
            // to WINDING.
            val finalOutline = input.readPath(checkActive)
                .takeUnless(Path::isEmpty)
                ?.apply { fillType = Path.FillType.WINDING }
                ?.also { coverage.forEach { it.first.fillType = Path.FillType.WINDING } }
            // Captures the unread bytes, which are exactly the two frame lists, before readFrames
            // consumes them, so parseTimeline can decode them again later.
            val timelineData = data.copyOfRange(data.size - input.available(), data.size)
            RoomInfoConverter(
                width,
                height,
                coverage,
                shapes,
                finalOutline,
                input.readFrames(checkActive),
                input.readFrames(checkActive),
                timelineData
            )
        }

        /**
         * An int command count, then each command byte followed by its coordinates.
         */
        private fun DataInputStream.readPath(checkActive: () -> Unit): Path = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            repeat(readInt()) { index ->
                if (index % 256 == 0) checkActive()
                when (readUnsignedByte()) {
                    0 -> moveTo(readCoordinate(), readCoordinate())
                    1 -> lineTo(readCoordinate(), readCoordinate())
                    2 -> quadTo(
                        readCoordinate(), readCoordinate(), readCoordinate(), readCoordinate()
                    )
                    3 -> close()
                    else -> throw IllegalArgumentException("Unknown splash path command")
                }
            }
        }

        /**
         * Signed 16-bit fixed point at 1/64 unit, e.g. 320 gives 5.0 and -64 gives -1.0.
         */
        private fun DataInputStream.readCoordinate(): Float = readShort() / 64f

        private fun DataInputStream.readFrames(checkActive: () -> Unit): List<SplashTimedPath> =
            List(readUnsignedShort()) {
                // A list whose unsigned 16-bit count is 0 is empty.
                SplashTimedPath(readFloat().toDouble(), readFloat().toDouble(), readPath(checkActive))
            }

        /**
         * Parses the bytes kept as timelineData by parseSplash.
         */
        fun parseTimeline(
            data: ByteArray,
            checkActive: () -> Unit
        ): Pair<List<SplashTimedPath>, List<SplashTimedPath>> = DataInputStream(ByteArrayInputStream(data)).use { input ->
            val frames = input.readFrames(checkActive) to input.readFrames(checkActive)
            // Leftover bytes mean the data is not just two frame lists.
            require(input.available() == 0) { "Invalid splash animation timeline" }
            frames
        }
    }
}
