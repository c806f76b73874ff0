package com.dx.show.app.core.util

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import app.logging.CrashLogger
import app.model.PickedMedia
import com.dx.show.app.core.util.ChatBackgroundController.MediaType
import com.dx.show.app.core.util.SocialPublishLogger.PublishFlow
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlin.io.use

/**
 * MediaImporter is a focused helper that knows how to import a user-picked media URI into the
 * app's private cache directory, validate it, and return a [PickedMedia] describing
 * the result.
 */
object MediaImporter {
    fun matchesMediaType(type: MediaType, mime: String): Boolean = when (type) {
        MediaType.IMAGE_ONLY -> mime.startsWith("image/")
        MediaType.VIDEO_ONLY -> mime.startsWith("video/")
        MediaType.IMAGE_AND_VIDEO -> mime.startsWith("image/") || mime.startsWith("video/")
    }

    /**
     * Copies the selected media content into the app's private cache, validates it as a decodable
     * image or video, and returns the corresponding [PickedMedia] metadata.
     *
     * Invalid or zero-byte input results in `null` and removal of any partial cache file.
     * Provider metadata is optional; when it cannot be read, the type is taken from the copied
     * media bytes.
     */
    suspend fun importMedia(
        context: Context,
        uri: Uri,
        mediaType: MediaType,
        diagnostics: PublishFlow?,
        source: String?,
    ): PickedMedia? {
        var temporaryFile: File? = null
        var success = false
        val mediaId = SocialPublishLogger.hashUri(uri)

        return try {
            val resolver = context.contentResolver
            diagnostics?.logInfo("media_import_started", "source" to source, "mediaId" to mediaId)
            val displayName = queryStringSafely { resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor -> val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME); if (cursor.moveToFirst() && index >= 0) cursor.getString(index) else null } }
            // Provider metadata is only a hint: a failed lookup yields null and the copied file's
            // header decides the type instead of failing the whole import.
            val providerMimeType = queryStringSafely { resolver.getType(uri) }?.lowercase()
            // Without a provider type, the display name's extension is used, so "clip.MP4" gives
            // "mp4" and then "video/mp4".
            val mimeType = providerMimeType ?: displayName?.substringAfterLast('.')?.lowercase()?.let(MimeTypeMap.getSingleton()::getMimeTypeFromExtension)

            // The method returns before any file exists, so there is nothing to clean up.
            val privateDir = File(context.cacheDir, "picked_media").also { if (!it.isDirectory && !it.mkdirs()) return null }
            temporaryFile = File.createTempFile("picked_", ".tmp", privateDir)
            val input = resolver.openInputStream(uri) ?: run { temporaryFile.delete(); return null }
            // The cancellation check on every buffer lets a cancelled import stop mid-copy;
            // success stays false, so the finally block removes the partial file.
            input.use { stream -> temporaryFile.outputStream().use { output -> val buffer = ByteArray(DEFAULT_BUFFER_SIZE); while (true) { currentCoroutineContext().ensureActive(); val read = stream.read(buffer); if (read < 0) break; output.write(buffer, 0, read) } } }
            currentCoroutineContext().ensureActive()
            // A zero-byte copy is rejected before any decoding is tried.
            if (temporaryFile.length() <= 0L) { temporaryFile.delete(); return null }

            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(temporaryFile.absolutePath, bounds)
            val actualMimeType = when {
                // When the decoder finds positive dimensions, its own MIME type comes first, then
                // an image hint, then image/jpeg.
                bounds.outWidth > 0 && bounds.outHeight > 0 -> bounds.outMimeType ?: mimeType?.takeIf { it.startsWith("image/") } ?: "image/jpeg"
                // If the bytes do not decode as an image but the hint says image, or only images
                // are accepted, the file is rejected without trying it as video.
                mimeType?.startsWith("image/") == true || mediaType == MediaType.IMAGE_ONLY -> { temporaryFile.delete(); return null }
                else -> extractVideoMimeType(temporaryFile) ?: run { temporaryFile.delete(); return null }
            }
            if (!matchesMediaType(mediaType, actualMimeType)) { temporaryFile.delete(); return null }

            // The extension comes from the detected type, with mp4 or jpg as the fallback. For
            // example, picked_123.tmp with image/png becomes picked_123.png.
            val finalFile = File(privateDir, temporaryFile.nameWithoutExtension + "." + (MimeTypeMap.getSingleton().getExtensionFromMimeType(actualMimeType) ?: if (actualMimeType.startsWith("video/")) "mp4" else "jpg"))
            if (!temporaryFile.renameTo(finalFile)) { temporaryFile.delete(); return null }
            // From here on the renamed file is the one to remove if the import fails.
            temporaryFile = finalFile
            currentCoroutineContext().ensureActive()
            diagnostics?.logInfo("media_import_completed", "source" to source, "mediaId" to mediaId, "mime" to actualMimeType, *SocialPublishLogger.buildFileInfo(finalFile.absolutePath))
            success = true
            PickedMedia(uri = uri, path = finalFile.absolutePath, name = displayName ?: finalFile.name, mimeType = actualMimeType, size = finalFile.length())
        } catch (e: CancellationException) {
            // Rethrown so that the general Exception handler below never swallows coroutine
            // cancellation or logs it as an import failure.
            throw e
        } catch (error: Exception) {
            diagnostics?.logEvent("media_import_failed", error, "source" to source, "mediaId" to mediaId)
            CrashLogger.error("MediaPicker", "Import selected media failed", error)
            null
        } finally {
            // This runs on every exit, including early returns and cancellation. It deletes
            // whichever file temporaryFile points to at that moment, either the .tmp copy or the
            // renamed final file.
            if (!success) temporaryFile?.delete()
        }
    }

    /**
     * Best-effort provider metadata lookup. This is deliberately non-authoritative: callers treat
     * display names and MIME types only as labels/hints and always revalidate the copied bytes.
     */
    fun queryStringSafely(query: () -> String?): String? = try { query() } catch (e: CancellationException) { throw e } catch (error: Exception) { CrashLogger.error("MediaPicker", "Optional provider metadata unavailable; inspecting file header", error); null }

    /**
     * Use MediaMetadataRetriever to read the MIME type of a local video file.
     * Returns null when the file has no video dimensions, and falls back to video/mp4 when the
     * reported MIME type is missing or not a video type.
     */
    fun extractVideoMimeType(file: File): String? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
            // A missing or unparsable dimension counts as 0, so files without a video track return
            // null.
            if (width <= 0 || height <= 0) {
                return null
            }

            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)?.takeIf { it.startsWith("video/") } ?: "video/mp4"
        } finally {
            // A release failure is only logged, so it cannot replace the returned value or an
            // exception already in flight.
            try {
                retriever.release()
            } catch (error: Exception) {
                CrashLogger.error("MediaPicker", "Release imported video metadata failed", error)
            }
        }
    }
}
