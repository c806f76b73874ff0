/*
 * Holds splash artwork rendered at a given scale as a color bitmap and an optional alpha mask,
 * plus reveal and disappear tracks parsed from raw timeline bytes, and draws it in unscaled source
 * units. serialize packs everything into a byte array ending in a CRC32 footer, and load reverses
 * it, checking each field against the key and the source data header. If load fails, it recycles
 * any bitmaps it has already built. Both directions call checkActive between costly steps, so a
 * caller can abort by throwing.
 */
package com.dx.show.ui.widgets

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.CheckedOutputStream
import kotlin.math.ceil

class SplashArtworkCache(
    private val colorBitmap: Bitmap,
    private val maskBitmap: Bitmap?,
    scale: Float,
    val width: Int,
    val height: Int,
    private val colorLayerCount: Int,
    val revealTracks: List<SplashTimedPath>,
    private val disappearTracks: List<SplashTimedPath>,
    private val timelineData: ByteArray
) {
    /**
     * Bitmap size divided by scale gives the drawing bounds in source units: a 152-pixel bitmap at
     * scale 1.5 draws about 101.3 units wide.
     */
    private val bounds = RectF(0f, 0f, colorBitmap.width / scale, colorBitmap.height / scale)
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Scaling by 1/scale maps the scaled mask back onto source-unit bounds. The shader is null
     * when there is no mask and after recycle.
     */
    private var shader = maskBitmap?.let { mask ->
        BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).also { shader ->
            val inverse = 1f / scale
            shader.setLocalMatrix(Matrix().apply { setScale(inverse, inverse) })
        }
    }

    /**
     * Counts the bytes held by both bitmaps, and serialize also uses it to size its buffer up
     * front.
     */
    val allocationSize: Int
        get() = colorBitmap.allocationByteCount + (maskBitmap?.allocationByteCount ?: 0)

    /**
     * One Paint is reused, so alpha and color filter are overwritten on every call. The whole
     * bitmap is stretched into bounds.
     */
    fun draw(canvas: Canvas, alpha: Int, colorFilter: ColorFilter?) {
        paint.alpha = alpha
        paint.colorFilter = colorFilter
        canvas.drawBitmap(colorBitmap, null, bounds, paint)
    }

    /**
     * Puts the mask shader on the caller's paint only for this draw and restores the previous
     * shader even if drawing throws. If there is no shader, checkNotNull throws
     * IllegalStateException.
     */
    fun drawMasked(canvas: Canvas, paint: Paint) {
        val previousShader = paint.shader
        paint.shader = checkNotNull(shader)
        try {
            canvas.drawRect(bounds, paint)
        } finally {
            paint.shader = previousShader
        }
    }

    /**
     * Writes, in order, the magic, key, width, height and layer count, then the color bitmap, the
     * mask flag with any mask bitmap, the timeline length and bytes, and finally the CRC32 of all
     * earlier bytes as a long.
     */
    fun serialize(key: String, checkActive: () -> Unit): ByteArray {
        // The initial capacity covers the pixel bytes and the timeline, plus 256 bytes of headroom
        // for the header fields.
        val buffer = ByteArrayOutputStream(
            allocationSize + timelineData.size + 256
        )
        val checksummed = CheckedOutputStream(buffer, CRC32())
        DataOutputStream(checksummed).use { stream ->
            stream.writeInt(MAGIC)
            stream.writeUTF(key)
            stream.writeInt(width)
            stream.writeInt(height)
            stream.writeInt(colorLayerCount)
            stream.writeBitmap(checkActive, colorBitmap)
            stream.writeBoolean(maskBitmap != null)
            maskBitmap?.let { stream.writeBitmap(checkActive, it) }
            stream.writeInt(timelineData.size)
            stream.write(timelineData)
            checkActive()
            // The checksum is read before writeLong runs, so the footer is not part of its own
            // CRC. This matches load, which checks only the bytes before the last eight.
            stream.writeLong(checksummed.checksum.value)
        }
        return buffer.toByteArray()
    }

    /**
     * Afterwards drawMasked throws because the shader is gone; both bitmaps are recycled and every
     * reveal and disappear path is reset.
     */
    fun recycle() {
        shader = null
        colorBitmap.recycle()
        maskBitmap?.recycle()
        (revealTracks + disappearTracks).forEach { track -> track.path.reset() }
    }

    /**
     * Writes the row stride followed by byteCount raw pixel bytes. load accepts them only if a
     * freshly created bitmap has the same rowBytes.
     */
    private fun DataOutputStream.writeBitmap(checkActive: () -> Unit, bitmap: Bitmap) {
        checkActive()
        writeInt(bitmap.rowBytes)
        val pixels = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(pixels)
        write(pixels.array())
    }

    companion object {
        private const val MAGIC = 0x53564331
        // Trailing CRC32 checksum, written as a long.
        private const val FOOTER_SIZE = 8

        fun load(
            cacheData: ByteArray,
            key: String,
            scale: Float,
            sourceData: ByteArray,
            checkActive: () -> Unit
        ): SplashArtworkCache {
            // The footer must be present and its CRC must match before any field is parsed.
            check(cacheData.size >= FOOTER_SIZE)
            val dataSize = cacheData.size - FOOTER_SIZE
            val checksum = CRC32().apply { update(cacheData, 0, dataSize) }
            // ByteBuffer reads big-endian by default, matching the order
            // DataOutputStream.writeLong used.
            val expectedChecksum = ByteBuffer.wrap(cacheData, dataSize, FOOTER_SIZE).long
            check(checksum.value == expectedChecksum)

            val sourceBuffer = ByteBuffer.wrap(sourceData)
            check(sourceBuffer.int == 0x53565031)
            // Masking reads the 16-bit sizes as unsigned, so a stored 0xFFFF gives 65535 rather
            // than -1.
            val sourceWidth = sourceBuffer.short.toInt() and 0xffff
            val sourceHeight = sourceBuffer.short.toInt() and 0xffff
            // Sizes are rounded up: a width of 101 at scale 1.5 gives 152 pixels, and readBitmap
            // rejects the data if the stored stride does not fit this size.
            val bitmapWidth = ceil(sourceWidth * scale).toInt()
            val bitmapHeight = ceil(sourceHeight * scale).toInt()

            var colorBitmap: Bitmap? = null
            var maskBitmap: Bitmap? = null
            return try {
                DataInputStream(ByteArrayInputStream(cacheData, 0, dataSize)).use { stream ->
                    check(stream.readInt() == MAGIC && stream.readUTF() == key)
                    check(stream.readInt() == sourceWidth && stream.readInt() == sourceHeight)
                    val layerCount = stream.readInt()
                    check(layerCount in 1..0xffff)
                    colorBitmap =
                        stream.readBitmap(
                            checkActive,
                            bitmapWidth,
                            bitmapHeight,
                            Bitmap.Config.ARGB_8888,
                            dataSize,
                            cacheData
                        )
                    maskBitmap =
                        if (stream.readBoolean()) {
                            stream.readBitmap(
                                checkActive,
                                bitmapWidth,
                                bitmapHeight,
                                Bitmap.Config.ALPHA_8,
                                dataSize,
                                cacheData
                            )
                        } else {
                            null
                        }
                    // The timeline must be at least 4 bytes, no longer than the source data, and
                    // exactly fill the bytes left before the footer.
                    val timelineSize = stream.readInt()
                    check(
                        timelineSize in 4..sourceData.size
                    )
                    check(timelineSize == stream.available())
                    val timelineData = ByteArray(timelineSize)
                    stream.readFully(timelineData)
                    val (revealTracks, disappearTracks) = RoomInfoConverter.parseTimeline(timelineData, checkActive)
                    checkActive()
                    SplashArtworkCache(
                        checkNotNull(colorBitmap),
                        maskBitmap,
                        scale,
                        sourceWidth,
                        sourceHeight,
                        layerCount,
                        revealTracks,
                        disappearTracks,
                        timelineData
                    )
                }
            } catch (throwable: Throwable) {
                // readBitmap recycles its own bitmap on failure, and the variables are assigned
                // only after it succeeds, so each finished bitmap is recycled here exactly once.
                colorBitmap?.recycle()
                maskBitmap?.recycle()
                throw throwable
            }
        }

        private fun DataInputStream.readBitmap(
            checkActive: () -> Unit,
            bitmapWidth: Int,
            bitmapHeight: Int,
            config: Bitmap.Config,
            dataSize: Int,
            cacheData: ByteArray
        ): Bitmap {
            checkActive()
            val rowBytes = readInt()
            val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config)
            return try {
                // Rejects a stride mismatch or a truncated pixel block before anything is copied.
                check(rowBytes == bitmap.rowBytes && bitmap.byteCount <= available())
                // The stream reads cacheData[0, dataSize), so this offset is its current read position.
                bitmap.copyPixelsFromBuffer(
                    ByteBuffer.wrap(
                        cacheData,
                        dataSize - available(),
                        bitmap.byteCount
                    )
                )
                // Copying does not move the stream, so the pixel bytes are skipped explicitly. For
                // example, with dataSize 1000 and 600 bytes available, pixels are copied from
                // offset 400 and the stream then moves past them.
                check(skipBytes(bitmap.byteCount) == bitmap.byteCount)
                bitmap
            } catch (throwable: Throwable) {
                bitmap.recycle()
                throw throwable
            }
        }

        /**
         * Turns failed checks into an IOException, so the validation steps above all report a bad
         * cache the same way.
         */
        private fun check(value: Boolean) {
            if (!value) throw IOException("Invalid splash artwork cache")
        }
    }
}
