/*
 * Draws a logo and a caption, each from a SplashArtworkCache, into a fixed 351 by 257 design space
 * scaled to the drawable's bounds. Alpha and colour filter are stored and passed to both on every
 * draw. loadDrawable recycles whatever it already loaded if a later step throws, and close
 * recycles both, so the caller must close the drawable.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import app.resources.RenderDefaults
import java.io.Closeable

class SplashLogoDrawable(
  private val logo: SplashArtworkCache,
  private val caption: SplashArtworkCache,
) : Drawable(), Closeable {
  private var alpha = 0xFF
  private var colorFilter: ColorFilter? = null

  override fun draw(canvas: Canvas) {
    val layer = canvas.save()
    canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
    // Example: bounds of 702 by 514 give a scale of 2, so the caption's offset of 218 lands 436
    // pixels below bounds.top.
    canvas.scale(bounds.width().toFloat() / 351f, bounds.height().toFloat() / 257f)
    val logoLayer = canvas.save()
    canvas.translate(100f, 3f)
    logo.draw(canvas, alpha, colorFilter)
    canvas.restoreToCount(logoLayer)
    // Runs after the logo layer is restored, so this offset is from the design origin, not from
    // the logo's position.
    canvas.translate(3f, 218f)
    caption.draw(canvas, alpha, colorFilter)
    canvas.restoreToCount(layer)
  }

  override fun setAlpha(alpha: Int) {
    this.alpha = alpha
    invalidateSelf()
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    this.colorFilter = colorFilter
    invalidateSelf()
  }

  @Deprecated("Deprecated in Java")
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
  override fun getIntrinsicWidth(): Int = 351
  override fun getIntrinsicHeight(): Int = 257
  override fun close() {
    logo.recycle()
    caption.recycle()
  }

  companion object {
    suspend fun loadDrawable(
      context: Context,
      scale: Float,
    ): SplashLogoDrawable {
      val logo = RoomInfoConverter.loadSplash(context, RenderDefaults.splashLogo, scale)
      var caption: SplashArtworkCache? = null
      try {
        caption = RoomInfoConverter.loadSplash(context, RenderDefaults.splashCaption, scale)
        return SplashLogoDrawable(
          logo = logo,
          caption = caption,
        )
      } catch (error: Throwable) {
        logo.recycle()
        caption?.recycle()
        throw error
      }
    }
  }
}
