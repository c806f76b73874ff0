/*
 * Reads a video file's duration, dimensions and frame rate on the IO dispatcher and decides
 * whether the video exceeds recording limits. loadMetadata uses MediaMetadataRetriever and calls
 * readFrameRate, which opens the file with MediaExtractor, only when the capture frame rate is
 * missing, non-numeric or not positive. A duration, width or height that can't be parsed becomes
 * 0, and an unknown frame rate stays null. Both readers are released in finally blocks, and
 * release errors are logged, not thrown.
 */
package com.dx.show.app.core.util

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal data class ShortVideoImportMetadata(
    val durationMs: Long,
    val width: Int,
    val height: Int,
    val frameRate: Double?
) {
    /**
     * Compares short side to short side and long side to long side, so orientation does not
     * matter: 1280x720 against a 720x1280 limit passes, while 1920x1080 fails because 1080 > 720.
     * A null limit or a zero dimension skips the size check. A null frame rate never forces a
     * re-encode, while 60.0 against 30 does.
     */
    fun needsReencode(recordSize: ShortVideoRecordSize?, recordFrameRate: Int): Boolean {
        val size = recordSize
        val scaleViolation =
            size != null &&
                width > 0 &&
                height > 0 &&
                (min(width, height) > min(size.width, size.height) ||
                    max(width, height) > max(size.width, size.height))
        val frameRateViolation =
            frameRate?.let { abs(it).isFinite() && it > recordFrameRate } == true
        return scaleViolation || frameRateViolation
    }

    companion object {
        suspend fun loadMetadata(
            path: String,
            logger: SocialPublishLogger.PublishFlow
        ): ShortVideoImportMetadata = withContext(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                // Falls back to the video track's format when the container reports no usable frame rate.
                val metadataFrameRate = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
                    ?.toDoubleOrNull()
                    ?.takeIf { it.isFinite() && it > 0.0 }
                    ?: readFrameRate(path, logger)
                ShortVideoImportMetadata(
                    durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?.toLongOrNull()
                        ?: 0L,
                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        ?.toIntOrNull()
                        ?: 0,
                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        ?.toIntOrNull()
                        ?: 0,
                    frameRate = metadataFrameRate
                )
            } finally {
                // The release failure is logged and swallowed, so it neither replaces the returned
                // metadata nor hides an exception thrown in the try block.
                try {
                    retriever.release()
                } catch (throwable: Exception) {
                    logger.logEvent("edit_import_metadata_release_failed", throwable)
                }
            }
        }

        private fun readFrameRate(
            path: String,
            logger: SocialPublishLogger.PublishFlow
        ): Double? {
            // Declared nullable outside the try, so the finally block releases the extractor only
            // if construction succeeded.
            var extractor: MediaExtractor? = null
            return try {
                extractor = MediaExtractor()
                // Any failure, including one from setDataSource, is logged and yields null. Only
                // the first track whose MIME type starts with video/ is read, and a missing or
                // non-positive rate also gives null.
                extractor.setDataSource(path)
                (0 until extractor.trackCount)
                    .asSequence()
                    .map(extractor::getTrackFormat)
                    .firstOrNull { format ->
                        format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
                    }
                    ?.takeIf { format -> format.containsKey(MediaFormat.KEY_FRAME_RATE) }
                    ?.getInteger(MediaFormat.KEY_FRAME_RATE)
                    ?.toDouble()
                    ?.takeIf { value -> value > 0.0 }
            } catch (throwable: CancellationException) {
                // Cancellation is rethrown instead of being logged and turned into null.
                throw throwable
            } catch (throwable: Exception) {
                logger.logEvent("edit_import_frame_rate_read_failed", throwable)
                null
            } finally {
                try {
                    extractor?.release()
                } catch (throwable: Exception) {
                    logger.logEvent("edit_import_extractor_release_failed", throwable)
                }
            }
        }
    }
}
