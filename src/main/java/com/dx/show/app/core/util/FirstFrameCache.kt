/*
 * Caches one JPEG of a video's first frame per video file, under a "short_video_cover" folder in
 * the given cache directory. coverFileFor derives the target path from the video's path, size and
 * modification time. cachedCoverFile uses that path to read back an existing entry.
 * cacheFirstFrame uses it to write a new one through a temporary file. Any failure is logged
 * through the supplied publish-flow logger and returned as null.
 */
package com.dx.show.app.core.util

import android.graphics.Bitmap
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException

object FirstFrameCache {
    fun coverFileFor(cacheDir: File, videoPath: String): File? {
        val videoFile = File(videoPath)
        if (!videoFile.isFile) return null
        // Size and modification time are part of the key, so a video overwritten at the same path
        // maps to a new cover file instead of reusing a stale one.
        val stableKey = "${videoFile.absolutePath}\n${videoFile.length()}\n${videoFile.lastModified()}"
        // SHA-256 gives 32 bytes, and each is printed as two lowercase hex digits, so every name
        // has 64 hex characters between "first-frame-" and ".jpg".
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(stableKey.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { byte -> "%02x".format(byte) }
        return File(File(cacheDir, "short_video_cover"), "first-frame-$digest.jpg")
    }

    fun cachedCoverFile(cacheDir: File, videoPath: String): File? {
        val coverFile = coverFileFor(cacheDir, videoPath) ?: return null
        // A zero-length file counts as absent, so an empty leftover is never returned as a cover.
        return coverFile.takeIf { it.isFile && it.length() > 0L }
    }

    fun cacheFirstFrame(
        cacheDir: File,
        videoPath: String,
        bitmap: Bitmap,
        diagnostics: SocialPublishLogger.PublishFlow
    ): File? {
        var outputBitmap: Bitmap? = null
        var temporaryFile: File? = null
        return try {
            val coverFile = coverFileFor(cacheDir, videoPath) ?: return null
            // The encoder works on its own copy so that recycling it in the finally block leaves
            // the caller's bitmap untouched.
            outputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            if (outputBitmap == null) {
                diagnostics.logEvent(
                    name = "first_frame_cache_failed",
                    details = *arrayOf("reason" to "copy_failed")
                )
                return null
            }
            val directory = coverFile.parentFile ?: return null
            if (!directory.isDirectory && !directory.mkdirs()) {
                diagnostics.logEvent(
                    name = "first_frame_cache_failed",
                    details = *arrayOf("reason" to "directory_unavailable")
                )
                return null
            }
            // The temporary file is created in the target directory so that renameTo stays within
            // one folder. Readers of cachedCoverFile then see either no file or a completely
            // written one.
            val localTemporaryFile = File.createTempFile("frame-", ".jpg", directory)
            temporaryFile = localTemporaryFile
            val saved = localTemporaryFile
                .outputStream()
                .use { output -> outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output) }
            // The file is renamed only after encoding succeeded and produced bytes, so a failed or
            // empty encode never replaces the cover path.
            if (saved && localTemporaryFile.length() > 0L && localTemporaryFile.renameTo(coverFile)) {
                diagnostics.logInfo(
                    name = "first_frame_cached",
                    details = *arrayOf(
                        "width" to outputBitmap.width,
                        "height" to outputBitmap.height
                    )
                )
                coverFile
            } else {
                diagnostics.logEvent(
                    name = "first_frame_cache_failed",
                    details = *arrayOf("reason" to "encode_or_move_failed")
                )
                null
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            diagnostics.logError(
                name = "first_frame_cache_failed",
                cause = error
            )
            null
        } finally {
            // The copy is always released; after a successful rename the temporary file is already gone.
            outputBitmap?.recycle()
            temporaryFile?.delete()
        }
    }
}
