/*
 * Carries a string error code and a user-facing message alongside the usual cause. Each public
 * path runs its message through ErrorTextUtils or ErrorMessageResolver before the private
 * constructor stores it.
 */
package app.error

class AppException : Exception {
    val errorCode: String
    val errorMessage: String

    private constructor(errCode: String, error: String, cause: Throwable?) : super(error, cause) {
        errorMessage = error
        errorCode = errCode
    }

    /**
     * A null, blank or sensitive error falls back to the default message, and no cause is kept.
     */
    constructor(errCode: String, error: String?) : this(
        errCode,
        ErrorTextUtils.pickMessage(error, ErrorTextUtils.getDefaultMessage()),
        null
    )

    constructor(error: ErrorCode, cause: Throwable?) : this(error.getCode().toString(), error.message, cause)

    class Factory {
        fun create(code: Int, rawMessage: String? = null, cause: Throwable? = null): AppException {
            val resolvedMessage = ErrorMessageResolver.resolveMessage(code, rawMessage)
            return AppException(code.toString(), resolvedMessage, cause)
        }
    }

    companion object {
        @JvmField
        val FACTORY: Factory = Factory()

        fun create(code: Int, rawMessage: String? = null, cause: Throwable? = null): AppException =
            FACTORY.create(code, rawMessage, cause)
    }
}
