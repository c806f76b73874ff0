package app.logging

import java.io.File

/**
 * @Description: 归档的源文件
 */
internal data class ArchiveSource(
    val file: File,
    val entryName: String,
    val length: Long,
)
