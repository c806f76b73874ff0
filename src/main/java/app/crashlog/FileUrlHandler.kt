package app.crashlog

/**
 * 处理给定的文件 URL。
 */
interface FileUrlHandler {
    /**
     * Suspending, so implementations can do I/O without blocking the caller.
     */
    suspend fun handleFileUrl(fileUrl: String)
}
