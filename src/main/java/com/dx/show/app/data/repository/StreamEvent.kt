/*
 * Events sent to chat stream subscribers: either an incremental text delta or an explicit
 * completion signal.
 */
package com.dx.show.app.data.repository

sealed class StreamEvent {
    /** 正常增量事件，包含主内容和思考内容。 */
    data class Delta(
        val content: String,
        val reasoningContent: String,
        val finishReason: String,
    ) : StreamEvent()

    /** `[DONE]` 显式完成信号。 */
    data object Done : StreamEvent()
}
