package app.error

import app.resources.StringIds as CommonStrings

/**
 * Errors raised on the device itself (no server answer), with their codes and the string shown
 * for each.
 */
enum class ErrorCode(private val code: Int, private val messageRes: Int) {
    UNKNOWN(1000, CommonStrings.unknownError),
    PARSE_ERROR(1001, CommonStrings.dataParseError),
    NETWORK_ERROR(1002, CommonStrings.networkError),
    SSL_ERROR(1004, CommonStrings.certificateError),
    TIMEOUT_ERROR(1006, CommonStrings.networkTimeout);

    fun getCode(): Int = code

    /** The text for this error; the built-in table when resources cannot be read. */
    val message: String
        get() = ErrorTextUtils.getStringOrFallback(messageRes, ErrorTextUtils.lookupMessage(messageRes))
}
