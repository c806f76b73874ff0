/*
 * Renders a QR code bitmap and recolors its dark modules with a left-to-right gradient. It then
 * stamps a logo in the center over a white backdrop that has the logo's own outline.
 * createQrWithLogo drives the work: it calls createQrCode, recolors the pixels, trims the logo's
 * transparent edges, builds the white silhouette, and draws the silhouette first and the logo on
 * top.
 */
package com.dx.show.app.core.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.ColorInt
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.king.zxing.util.CodeUtils
import kotlin.math.roundToInt

/**
 * Small QR helpers that build QR bitmaps with a color gradient and a centered logo.
 */
object QrCodeUtils {
    @ColorInt
    fun interpolateColor(@ColorInt startColor: Int, @ColorInt endColor: Int, fraction: Float): Int {
        // The fraction is clamped, so values outside 0..1 return one of the end colors. Each ARGB
        // channel is mixed on its own. Black to white at 0.5 gives 127.5 per color channel, which
        // rounds to 128.
        val ratio = fraction.coerceIn(0f, 1f)
        return Color.argb(
            lerpInt(Color.alpha(startColor), Color.alpha(endColor), ratio),
            lerpInt(Color.red(startColor), Color.red(endColor), ratio),
            lerpInt(Color.green(startColor), Color.green(endColor), ratio),
            lerpInt(Color.blue(startColor), Color.blue(endColor), ratio)
        )
    }

    /**
     * Builds the QR bitmap with a horizontal gradient and the logo drawn over a white silhouette of itself.
     */
    fun createQrWithLogo(
        content: String,
        size: Int,
        logo: Bitmap,
        logoPadding: Float,
        @ColorInt startColor: Int,
        @ColorInt endColor: Int
    ): Bitmap? {
        // Returns null only when both encoding attempts produce no bitmap. size must be positive
        // for the pixel buffer and the bitmaps below.
        val qr = createQrCode(content, size) ?: return null
        val pixels = IntArray(size * size)
        qr.getPixels(pixels, 0, size, 0, 0, size, size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                val index = y * size + x
                // Every pixel that is not exactly white counts as a module and is recolored. White
                // stays as the background.
                if (pixels[index] != Color.WHITE) {
                    pixels[index] = interpolateColor(
                        startColor = startColor,
                        endColor = endColor,
                        fraction = x.toFloat() / (size - 1).coerceAtLeast(1)
                    )
                }
            }
        }

        val gradientQr = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        gradientQr.setPixels(pixels, 0, size, 0, 0, size, size)

        // The logo takes 24% of the QR side, and the padding widens only the backdrop. For size
        // 400 and padding 8: the logo is 96 px at offset 152, and the backdrop is 112 px at offset
        // 144.
        val logoSize = (size * 0.24f).roundToInt()
        val padding = logoPadding.roundToInt()
        val sourceLogo = cropTransparentBorder(logo)
        val scaledLogo = Bitmap.createScaledBitmap(sourceLogo, logoSize, logoSize, true)
        val backgroundSize = logoSize + padding * 2
        val logoBackground = createTintedLogo(
            source = sourceLogo,
            size = backgroundSize
        )

        val canvas = Canvas(gradientQr)
        val logoStart = size / 2f - logoSize / 2f
        val backgroundStart = size / 2f - backgroundSize / 2f
        // The backdrop is drawn before the logo, so the logo sits on top and the white outline
        // shows only in the padding ring around it.
        canvas.drawBitmap(logoBackground, backgroundStart, backgroundStart, null)
        canvas.drawBitmap(scaledLogo, logoStart, logoStart, null)
        return gradientQr
    }

    private fun createTintedLogo(source: Bitmap, size: Int): Bitmap {
        val scaledLogo = Bitmap.createScaledBitmap(source, size, size, true)
        val tintedLogo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tintedLogo)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // SRC_IN with white keeps the source alpha but replaces every color. The result is a
            // white shape that matches the logo's outline.
            colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(scaledLogo, 0f, 0f, paint)
        return tintedLogo
    }

    /**
     * Generates a QR bitmap with high error correction, falling back to the library defaults when that fails.
     */
    fun createQrCode(content: String, size: Int): Bitmap? {
        // The hints ask for UTF-8, the highest error-correction level, a one-module margin and a
        // fixed QR version. The high correction level lets the code survive the center being
        // covered by the logo.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1,
            EncodeHintType.QR_VERSION to 5
        )
        return CodeUtils.createQRCode(content, size, null, 0f, hints)
            ?: CodeUtils.createQRCode(content, size)
    }

    private fun cropTransparentBorder(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (y in 0 until height) {
            for (x in 0 until width) {
                // A pixel counts as visible only when its alpha is above 8, so near-transparent
                // fringe pixels do not widen the bounds.
                if (Color.alpha(pixels[y * width + x]) > 8) {
                    left = minOf(left, x)
                    top = minOf(top, y)
                    right = maxOf(right, x)
                    bottom = maxOf(bottom, y)
                }
            }
        }
        // The source is returned unchanged when no pixel is visible (right stays -1), or when the
        // visible area already fills the whole bitmap. Otherwise the bitmap is cropped to the
        // inclusive bounds. On a 100×100 logo with visible pixels in columns 10..89, the crop is
        // 80 wide.
        return if (right < left || bottom < top || (left == 0 && top == 0 && right == width - 1 && bottom == height - 1)) {
            source
        } else {
            Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1)
        }
    }

    private fun lerpInt(start: Int, end: Int, fraction: Float): Int {
        return (start + (end - start) * fraction).roundToInt()
    }
}
