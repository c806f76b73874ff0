package app.crashlog

/**
 * An STS token field that fails validation; the message names the field, never its value.
 */
class StsTokenValidationException(message: String) : IllegalArgumentException(message)
