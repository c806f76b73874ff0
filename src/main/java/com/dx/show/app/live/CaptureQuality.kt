/*
 * Pairs a vertical resolution with a frame rate, printed like 720p30, and lists seven candidates
 * from 1080p60 down to 480p30.
 */
package com.dx.show.app.live

data class CaptureQuality(
  val resolution: Int,
  val fps: Int,
) {
  override fun toString(): String = "${resolution}p$fps"

  companion object {
    val ALL: List<CaptureQuality> =
      listOf(1080, 720).flatMap { resolution ->
        listOf(60, 45, 30).map { CaptureQuality(resolution, it) }
      } + CaptureQuality(480, 30)
  }
}
