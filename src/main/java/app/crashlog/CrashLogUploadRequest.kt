/*
 * Describes one crash archive upload and its progress listener. toString masks the file and crash
 * id and shows only the counts.
 */
package app.crashlog

import com.dx.show.app.core.upload.UploadProgressListener
import java.io.File

class CrashLogUploadRequest(
    val archiveFile: File,
    val crashId: String?,
    val entryCount: Int,
    val sourceBytes: Long,
    val onProgress: UploadProgressListener,
) {
    val archiveName: String
        get() = archiveFile.name

    override fun toString(): String =
        "CrashLogUploadRequest(archive=[REDACTED], crashId=[REDACTED], " +
            "entryCount=$entryCount, sourceBytes=$sourceBytes)"
}
