package app.crashlog

/**
 * A failed STS token request or an STS response that cannot be used; the message never carries
 * credentials.
 */
class StsException(message: String, cause: Throwable? = null) : Exception(message, cause)
