/*
 * Turns picked media paths, content URIs and media lists into MessageContent values, hands each
 * one to the onSendMessage callback, and reports user-facing failures through onErrorMessage with
 * localized strings. Images are sent straight away with dimensions read from their metadata.
 * Videos first pass a colour-remap check and a duration limit, then get a JPEG cover frame written
 * to the cache directory. Other files are copied from their content provider into a cache
 * subdirectory before sending. The metadata reads, cover creation and cache copy run inside
 * withContext(Dispatchers.IO), and coroutine cancellation is rethrown instead of being logged as a
 * failure.
 */
package app.episodes

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import app.logging.CrashLogger
import app.model.MessageContent
import app.model.PickedMedia
import app.resources.DrawableIds
import app.resources.ResourceIds2
import com.dx.show.app.core.util.BitmapDecoder
import com.dx.show.app.core.util.LongDurationChecker
import com.dx.show.app.core.util.VideoMetadataReader
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state of its own; results leave only through the two callbacks, and the Context
 * supplies strings, the content resolver and the cache directory.
 */
class ChatAttachmentSender(
    private val context: Context,
    private val onSendMessage: suspend (MessageContent) -> Boolean,
    private val onErrorMessage: (String) -> Unit
) {
    /**
     * The branch is chosen from the path's extension alone, so a path that matches neither list,
     * such as one without an extension, is ignored and no error is reported.
     */
    suspend fun sendMediaAttachment(mediaPath: String) {
        if (isImagePath(mediaPath)) {
            val imageMetadata = withContext(Dispatchers.IO) {
                VideoMetadataReader.readImageMetadata(mediaPath)
            }
            onSendMessage(
                MessageContent.Image(
                    imagePath = mediaPath,
                    width = imageMetadata.width,
                    height = imageMetadata.height
                )
            )
        } else if (isVideoPath(mediaPath)) {
            sendVideoAttachment(mediaPath)
        }
    }

    /**
     * Any copy failure shows up as the single chatFileSendFailed message; on success the message
     * carries the cached copy's path, not the original URI.
     */
    suspend fun sendFileAttachment(uri: Uri) {
        val fileInfo = withContext(Dispatchers.IO) {
            copyFileToCache(uri)
        }
        if (fileInfo == null) {
            onErrorMessage(context.getString(ResourceIds2.chatFileSendFailed))
            return
        }
        onSendMessage(
            MessageContent.File(
                fileName = fileInfo.displayName,
                fileSize = fileInfo.size,
                filePath = fileInfo.path
            )
        )
    }

    /**
     * Resources are sent one at a time in list order, and each send is awaited before the next
     * starts; an entry that is neither image nor video is skipped, and a video rejected by
     * sendVideoAttachment reports its error while the loop goes on.
     */
    suspend fun sendResourceList(resourceList: List<PickedMedia>) {
        for (resource in resourceList) {
            when {
                resource.isImage() -> {
                    val imageMetadata = withContext(Dispatchers.IO) {
                        VideoMetadataReader.readImageMetadata(resource.path)
                    }
                    onSendMessage(
                        MessageContent.Image(
                            imagePath = resource.path,
                            width = imageMetadata.width,
                            height = imageMetadata.height
                        )
                    )
                }

                resource.isVideo() -> {
                    sendVideoAttachment(resource.path)
                }
            }
        }
    }

    /**
     * The colour-remap check and duration limit use metadata only, so a rejected video never
     * decodes a frame or creates a cover file.
     */
    private suspend fun sendVideoAttachment(videoPath: String) {
        val videoMetadata = withContext(Dispatchers.IO) {
            VideoMetadataReader.readVideoMetadata(videoPath)
        }
        if (videoMetadata.needsColorRemap()) {
            CrashLogger.warn("ConversationAttachmentSender", "Chat video blocked: rotated HDR")
            onErrorMessage(context.getString(ResourceIds2.chatVideoRotatedHdrUnsupported))
            return
        }
        // A null duration is passed through as null for the checker to judge.
        if (LongDurationChecker.isLongDuration(videoMetadata.durationMs?.toLong())) {
            onErrorMessage(context.getString(ResourceIds2.chatVideoTooLong))
            return
        }
        val videoSendInput = withContext(Dispatchers.IO) {
            createVideoCover(videoPath)
        }
        if (videoSendInput == null) {
            onErrorMessage(context.getString(ResourceIds2.chatVideoSendFailed))
            return
        }
        // The duration label is whole seconds with an "s" suffix, so 12000 ms becomes "12s"; the
        // placeholder drawable is sent alongside the generated cover path.
        onSendMessage(
            MessageContent.Video(
                duration = "${videoSendInput.durationSeconds}s",
                coverPath = videoSendInput.coverPath,
                coverRes = DrawableIds.chatVideoCoverPlaceholder,
                videoPath = videoPath,
                width = videoSendInput.width,
                height = videoSendInput.height
            )
        )
    }

    /**
     * Opens its own MediaMetadataRetriever, separate from the earlier metadata read, to get
     * duration, size, rotation and one frame. Returns null when the source is missing, no frame is
     * available, the directory or encoding fails, or anything throws, and the retriever is
     * released in finally on every path.
     */
    private fun createVideoCover(videoPath: String): VideoSendInput? {
        val videoFile = File(videoPath)
        if (!videoFile.exists()) {
            CrashLogger.warn("ConversationAttachmentSender", "Chat video source is unavailable")
            return null
        }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            // A missing or non-numeric duration becomes 0; durationSeconds is then max(ms / 1000,
            // 1), so 0 ms and 400 ms both give 1 and 1500 ms gives 1.
            val durationMs = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
                ?: 0L
            val rawWidth = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toIntOrNull()
            val rawHeight = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toIntOrNull()
            val rotation = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                ?.toIntOrNull()
                ?: 0
            // Only 90 or 270 degrees count as a quarter turn, so a 1920x1080 stream rotated 90 is
            // reported as width 1080 and height 1920; 0, 180 or an unknown rotation keep the raw
            // order.
            val rotated = rotation == 90 || rotation == 270
            val frameBitmap = BitmapDecoder.extractVideoFrame(retriever)
            if (frameBitmap == null) {
                CrashLogger.warn("ConversationAttachmentSender", "Chat video cover frame is unavailable")
                return null
            }
            val coverDir = File(context.cacheDir, "chat_video_cover")
            if (!coverDir.exists() && !coverDir.mkdirs()) {
                CrashLogger.warn("ConversationAttachmentSender", "Chat video cover cache directory creation failed")
                frameBitmap.recycle()
                return null
            }
            // The millisecond timestamp in the name keeps covers made at different times from
            // overwriting each other.
            val coverFile = File(coverDir, "${System.currentTimeMillis()}-cover.jpg")
            // The bitmap is recycled in finally, so its memory is freed whether compress succeeds,
            // returns false or throws; compress's Boolean result becomes wroteCover.
            val wroteCover = try {
                FileOutputStream(coverFile).use { output ->
                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output).also {
                        output.flush()
                    }
                }
            } finally {
                frameBitmap.recycle()
            }
            if (!wroteCover) {
                CrashLogger.warn("ConversationAttachmentSender", "Chat video cover encoding failed")
                // Removes the partly written file so a failed encode leaves no broken cover in the
                // cache.
                coverFile.delete()
                return null
            }
            // Width and height are swapped for portrait-rotated videos.
            VideoSendInput(
                coverPath = coverFile.absolutePath,
                durationSeconds = maxOf(durationMs / 1000L, 1L),
                width = (if (rotated) rawHeight else rawWidth)?.takeIf { it > 0 },
                height = (if (rotated) rawWidth else rawHeight)?.takeIf { it > 0 }
            )
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so the coroutine stops instead of the cancellation being
            // logged as a cover failure.
            if (throwable is CancellationException) throw throwable
            CrashLogger.error("ConversationAttachmentSender", "Chat video cover generation failed", throwable)
            null
        } finally {
            // A failed release is logged and does not change the returned result, except
            // cancellation, which is rethrown from finally.
            runCatching {
                retriever.release()
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.error("ConversationAttachmentSender", "Release chat video cover retriever failed", throwable)
            }
        }
    }

    /**
     * Reads the provider's display name and size, then streams the content into chat_files under
     * the cache directory; returns null if the directory cannot be made, the stream cannot be
     * opened, or copying throws.
     */
    private fun copyFileToCache(uri: Uri): FileSendResult? {
        val contentResolver = context.contentResolver
        // Fallback name used when the provider returns no row or a blank name.
        var displayName = "file_${System.currentTimeMillis()}"
        // Stays null when the provider returned no row, so the copied file's length is used instead.
        var fileSize: Long? = null
        contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (nameIndex >= 0) {
                    // A null or blank name keeps the timestamp fallback.
                    cursor.getString(nameIndex)?.takeIf { it.isNotBlank() }?.let { displayName = it }
                }
                // If a row exists but has no SIZE column or a null size, the size stays null, and
                // the copied file's length is used.
                fileSize = if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getLong(sizeIndex) else null
            }
        }
        val cacheDir = File(context.cacheDir, "chat_files")
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            CrashLogger.warn("ConversationAttachmentSender", "Chat file cache directory creation failed")
            return null
        }
        // Keep only the last path segment so a provider's name cannot escape the cache directory.
        val cacheFile = File(cacheDir, File(displayName).name)
        return try {
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream == null) {
                CrashLogger.warn("ConversationAttachmentSender", "Chat file input stream is unavailable")
                return null
            }
            // Both streams are closed by use even if copyTo throws; the output opens in overwrite
            // mode, so two files with the same display name replace each other's cached copy.
            inputStream.use { input ->
                FileOutputStream(cacheFile).use { output ->
                    input.copyTo(output)
                }
            }
            // The provider's size is used when it is known; otherwise the size is the length of
            // the copied file on disk.
            FileSendResult(cacheFile.absolutePath, displayName, fileSize ?: cacheFile.length())
        } catch (throwable: Throwable) {
            // Rethrown so cancellation reaches the caller instead of being reported as a copy
            // failure.
            if (throwable is CancellationException) throw throwable
            CrashLogger.error("ConversationAttachmentSender", "Chat file cache copy failed", throwable)
            null
        }
    }

    /**
     * Takes the text after the last dot, lowercased, so "photo.JPG" matches jpg; a path with no
     * dot gives "" and never matches.
     */
    private fun isImagePath(path: String): Boolean {
        val extension = path.substringAfterLast('.', "").lowercase()
        return extension in setOf("jpg", "jpeg", "png", "webp", "heic", "heif")
    }

    private fun isVideoPath(path: String): Boolean {
        val extension = path.substringAfterLast('.', "").lowercase()
        return extension in setOf("mp4", "mov", "m4v", "3gp", "mkv")
    }

    /**
     * Cover data; width and height are null when the retriever gave a missing or non-positive
     * value.
     */
    private data class VideoSendInput(
        val coverPath: String,
        val durationSeconds: Long,
        val width: Int?,
        val height: Int?
    )

    /**
     * Size is never null here because it is resolved when the result is built.
     */
    private data class FileSendResult(
        val path: String,
        val displayName: String,
        val size: Long
    )
}
