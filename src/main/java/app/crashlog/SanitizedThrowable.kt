package app.crashlog

/**
 * 脱敏后的异常副本。
 */
class SanitizedThrowable(message: String) : RuntimeException(message)
