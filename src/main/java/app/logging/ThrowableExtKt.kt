package app.logging

import app.error.AppException
import app.error.ErrorMapper

/**
 * Any throwable that is not an AppException reports code "-1".
 */
fun Throwable.getErrorCode(): String {
    return if (this is AppException) {
        errorCode
    } else {
        "-1"
    }
}

fun Throwable.getErrorMessage(): String {
    return ErrorMapper.toAppException(this).errorMessage
}

/** [Throwable.getErrorCode] for callers that pass the throwable. */
@JvmName("errorCodeOf")
fun getErrorCode(e: Throwable): String = e.getErrorCode()

/** [Throwable.getErrorMessage] for callers that pass the throwable. */
@JvmName("errorMessageOf")
fun getErrorMessage(e: Throwable): String = e.getErrorMessage()
