package app.error

/**
 * A failure the server or a business rule reported, with a message meant for the user.
 * ErrorMapper keeps its message (code -1) when it is fit to show.
 */
open class BusinessException(
    val userMessage: String? = null,
    cause: Throwable? = null,
) : RuntimeException(userMessage, cause)
