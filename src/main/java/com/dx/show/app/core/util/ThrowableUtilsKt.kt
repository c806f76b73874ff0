/*
 * Maps a throwable's API error code to a page action, and extracts a trimmed message or a
 * fallback.
 */
package com.dx.show.app.core.util

import app.error.ApiErrorCode
import app.error.AppException

/**
 * Throwable 辅助函数——将异常映射为 UI 展示用的处理方式与文案
 * 提供 toErrorAction() 将 ApiErrorCode 转换为页面处理动作，
 * messageOrFallback(fallback) 从 Throwable 的消息中提取文本或返回兜底文案。
 */
fun Throwable.toErrorAction(): ErrorAction {
    val appErrorCode = (this as? AppException)?.errorCode
    // A non-numeric code, or a throwable that is not an AppException, gives null and therefore
    // DEFAULT.
    return when (appErrorCode?.toIntOrNull()) {
        ApiErrorCode.SHORT_VIDEO_NOT_FOUND_OR_INVISIBLE.code,
        ApiErrorCode.MOMENT_NOT_FOUND_OR_INVISIBLE.code -> ErrorAction.CLOSE_PAGE
        ApiErrorCode.COMMENT_NOT_FOUND_OR_INVISIBLE.code -> ErrorAction.TOAST_ONLY
        else -> ErrorAction.DEFAULT
    }
}

fun Throwable.messageOrFallback(fallback: String): String {
    // Null, empty or whitespace-only messages all yield the fallback.
    return message?.trim()?.takeIf { it.isNotBlank() } ?: fallback
}
