/*
 * Single suspend callback that is handed one file URL string.
 */
package app.crashlog

/**
 * 处理给定的文件 URL。
 */
fun interface FileUrlHandler {
    suspend fun handleFileUrl(fileUrl: String)
}
