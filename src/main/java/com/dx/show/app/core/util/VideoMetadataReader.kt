/*
 * Reads size, dimensions, duration, rotation and color transfer of a local media file into
 * PublishMediaMetadata. Video reads use MediaMetadataRetriever and fall back to a MediaExtractor
 * track scan for the color transfer. Image reads decode only the bounds with BitmapFactory. A
 * failed video read is logged and reduced to the file size, while cancellation is rethrown. Each
 * retriever and extractor is released in a finally block.
 */
package com.dx.show.app.core.util

import android.media.MediaMetadataRetriever
import android.os.Build
import java.io.File
import java.util.concurrent.CancellationException
import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import app.logging.CrashLogger as AppLog

internal object VideoMetadataReader {
    fun readVideoMetadata(filePath: String): PublishMediaMetadata {
        val file = File(filePath)
        // Null when the file is missing or empty; e.g. a zero-byte file gives null rather than 0.
        val size = file.takeIf { it.exists() }?.length()?.takeIf { it > 0L }
        // A missing file returns early without creating a retriever.
        if (!file.exists()) {
            return PublishMediaMetadata(sizeBytes = size)
        }

        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            val rawWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                .parsePositiveOrNull()
            val rawHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                .parsePositiveOrNull()
            val durationMillis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                .parsePositiveOrNull()
            // Normalized into 0..359: -90 becomes ((-90 % 360) + 360) % 360 = 270, and 450 becomes
            // 90; an absent or non-numeric value counts as 0.
            val rotationDegrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                ?.toIntOrNull()
                ?.let { ((it % 360) + 360) % 360 }
                ?: 0
            // Portrait-rotated videos report width and height swapped
            val rotated = rotationDegrees == 90 || rotationDegrees == 270
            // Swaps the raw dimensions for 90 and 270; e.g. a 1920x1080 stream tagged 90 is
            // reported as width 1080 and height 1920.
            PublishMediaMetadata(
                width = if (rotated) rawHeight else rawWidth,
                height = if (rotated) rawWidth else rawHeight,
                durationMs = durationMillis,
                sizeBytes = size,
                rotationDegrees = rotationDegrees,
                colorTransfer = getColorTransfer(filePath, retriever)
            )
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            AppLog.error("PublishMediaMetadata", "Failed to read video metadata", error)
            // Any extraction failure keeps only the size, so callers still receive sizeBytes.
            PublishMediaMetadata(sizeBytes = size)
        } finally {
            try {
                // Runs only after getColorTransfer, which reads from this retriever, has returned.
                retriever.release()
            } catch (error: Exception) {
                AppLog.error("PublishMediaMetadata", "Failed to release video metadata retriever", error)
            }
        }
    }

    fun readImageMetadata(filePath: String): PublishMediaMetadata {
        val file = File(filePath)
        val size = file.takeIf { it.exists() }?.length()?.takeIf { it > 0L }
        val options = BitmapFactory.Options().apply {
            // Only the header is decoded, filling outWidth and outHeight without allocating
            // pixels.
            inJustDecodeBounds = true
        }
        // The returned bitmap is ignored; for an unreadable file the out fields stay non-positive
        // and become null below.
        BitmapFactory.decodeFile(filePath, options)
        return PublishMediaMetadata(
            width = options.outWidth.takeIf { it > 0 },
            height = options.outHeight.takeIf { it > 0 },
            sizeBytes = size
        )
    }

    private fun getColorTransfer(filePath: String, retriever: MediaMetadataRetriever): Int? {
        // METADATA_KEY_COLOR_TRANSFER exists only from API 30 (R); older devices, or a null value,
        // go to the extractor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val value = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_COLOR_TRANSFER)
                .parsePositiveOrNull()
            if (value != null) {
                return value
            }
        }

        // Fall back to the first video track's format
        val extractor = MediaExtractor()
        return try {
            // Opens the file a second time, independently of the retriever; only the first track
            // whose MIME starts with video/ is checked, and a missing or non-positive transfer
            // gives null.
            extractor.setDataSource(filePath)
            (0 until extractor.trackCount)
                .asSequence()
                .map { index -> extractor.getTrackFormat(index) }
                .firstOrNull { format -> format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }
                ?.takeIf { format -> format.containsKey(MediaFormat.KEY_COLOR_TRANSFER) }
                ?.getInteger(MediaFormat.KEY_COLOR_TRANSFER)
                ?.takeIf { value -> value > 0 }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            AppLog.error("PublishMediaMetadata", "Failed to read video color transfer", error)
            null
        } finally {
            try {
                extractor.release()
            } catch (error: Exception) {
                AppLog.error("PublishMediaMetadata", "Failed to release video media extractor", error)
            }
        }
    }
}
