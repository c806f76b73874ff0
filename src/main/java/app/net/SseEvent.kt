package app.net

/**
 * One server-sent event: its id, type, data lines joined by newlines, and the retry hint.
 */
data class SseEvent(
    val id: String?,
    val event: String?,
    val data: String,
    val retryMillis: Long?,
)
