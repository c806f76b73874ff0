/*
 * Derives a disk media-cache budget from total disk size and free space. It then splits the budget
 * into an image part in bytes and a video part in MB. capToStage reapplies the same split after
 * lowering the total to a ceiling.
 */
package com.dx.show.app.core.util

/**
 * 将磁盘媒体缓存预算拆分为图片缓存（字节）与视频缓存（MB）。
 *
 * 约 20% 的预算分给图片缓存（上限 2048MB），其余分给视频缓存。
 */
data class MediaCacheBudget(
  /** 图片磁盘缓存字节。 */
    val imageBytes: Long,
  /** 视频磁盘缓存MB。 */
    val videoMb: Long,
) {
  /** 总预算 = 图片 + 视频。 */
  val totalBytes: Long get() = imageBytes + videoMb * MB

  /** 将预算收至不超过给定字节数，并按同样比例重新拆分。 */
  fun capToStage(stageBytes: Long): MediaCacheBudget = fromBytes(minOf(totalBytes, stageBytes))

  companion object {
    /**
     * 将总磁盘缓存（字节）拆分。负或零 -> 全 0。
     */
    private fun fromBytes(totalBytes: Long): MediaCacheBudget {
      // Bytes are floored to whole MB before splitting, so any sub-MB remainder is dropped. For
      // example, 4096 MB yields an image part of 4096/5 = 819 MB and a video part of 3277 MB.
      val totalMb = totalBytes.coerceAtLeast(0L) / MB
      val imageMb = (totalMb / IMAGE_FRACTION_DENOMINATOR).coerceAtMost(IMAGE_CACHE_CAP_MB)
      return MediaCacheBudget(
          imageBytes = imageMb * MB,
          videoMb = totalMb - imageMb,
      )
    }

    /**
     * 从磁盘总容量和可用字节推导缓存大小：取总容量的 1/32、可用空间的 1/5 与 10GB 上限中的最小值。
     */
    fun fromTotalAndAvailable(
      totalDiskBytes: Long,
      availableBytes: Long,
    ): MediaCacheBudget {
      val totalMax = totalDiskBytes.coerceAtLeast(0L) / DISK_TOTAL_FRACTION_DENOMINATOR
      // Free space is clamped to the range 0 to total disk before one fifth is taken.
      val availableAllotment =
          availableBytes.coerceIn(0L, totalDiskBytes.coerceAtLeast(0L)) / DISK_FRACTION_DENOMINATOR
      // Example: a 128 GB disk with 20 GB free gives min(4 GB, 4 GB, 10 GB) = 4 GB.
      val disk = minOf(totalMax, availableAllotment, DISK_CACHE_CAP_BYTES)
      return fromBytes(disk)
    }

    private const val MB = 1024L * 1024L
    private const val IMAGE_FRACTION_DENOMINATOR = 5L
    private const val IMAGE_CACHE_CAP_MB = 2048L
    private const val DISK_FRACTION_DENOMINATOR = 5L
    private const val DISK_TOTAL_FRACTION_DENOMINATOR = 32L
    private const val DISK_CACHE_CAP_BYTES = 10L * 1024L * 1024L * 1024L
  }
}
