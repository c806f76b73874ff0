/*
 * Either no logs were found, or an archive was created, with its source count and byte sizes.
 */
package app.logging

import java.io.File

/**
 * 日志归档的结果
 */
sealed interface ArchiveResult {
    data object NoLogs : ArchiveResult

    data class Created(
        val archive: File,
        val sourceCount: Int,
        val sourceBytes: Long,
        val archiveBytes: Long,
    ) : ArchiveResult
}
