/*
 * Sorts distinct qualities by resolution, then fps, both descending, and picks best-fit, highest,
 * or neighbouring qualities from that order.
 */
package com.dx.show.app.live

class QualitySelector(available: List<CaptureQuality>) {
  val qualities: List<CaptureQuality> = available.distinct()
    .sortedWith(compareByDescending<CaptureQuality> { it.resolution }.thenByDescending { it.fps })

  fun bestFit(current: CaptureQuality): CaptureQuality? = qualities.firstOrNull {
    it.resolution <= current.resolution && it.fps <= current.fps
  }

  fun highest(): CaptureQuality? = qualities.firstOrNull()

  /**
   * Prefers the lowest higher resolution at 30 FPS, otherwise the next higher fps at the same
   * resolution.
   */
  fun stepUp(current: CaptureQuality): CaptureQuality? = qualities.lastOrNull {
    it.resolution > current.resolution && it.fps == 30
  } ?: qualities.lastOrNull { it.resolution == current.resolution && it.fps > current.fps }

  fun stepDown(current: CaptureQuality): CaptureQuality? = qualities.firstOrNull {
    it.resolution == current.resolution && it.fps < current.fps
  } ?: qualities.firstOrNull { it.resolution < current.resolution && it.fps == 30 }
}
