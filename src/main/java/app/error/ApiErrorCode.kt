package app.error

import app.resources.StringIds as CommonStrings

/**
 * Codes the server answers with in a failed response, and the string shown for each when the
 * server's own text is missing or not fit to show.
 */
enum class ApiErrorCode(val code: Int, val messageRes: Int) {
    BAD_REQUEST(400, CommonStrings.requestBodyUnreadable),
    UNAUTHORIZED(401, CommonStrings.sessionExpired),
    FORBIDDEN(403, CommonStrings.requestRejected),
    NOT_FOUND(404, CommonStrings.contentNotFound),
    METHOD_NOT_ALLOWED(405, CommonStrings.operationNotSupported),
    UNSUPPORTED_MEDIA_TYPE(415, CommonStrings.contentTypeNotSupported),
    SERVER_ERROR(500, CommonStrings.serverError),
    REFRESH_TOKEN_EMPTY(10401, CommonStrings.sessionExpiredRelogin),
    SHORT_VIDEO_NOT_FOUND_OR_INVISIBLE(30001, CommonStrings.shortVideoNotFound),
    MOMENT_NOT_FOUND_OR_INVISIBLE(30002, CommonStrings.postNotFound),
    COMMENT_NOT_FOUND_OR_INVISIBLE(30003, CommonStrings.commentNotFound),
    FLIGHT_VALIDATE_FAILED(40001, CommonStrings.verifyPriceFailed);

    companion object {
        fun of(code: Int): ApiErrorCode? = entries.firstOrNull { it.code == code }
    }
}
