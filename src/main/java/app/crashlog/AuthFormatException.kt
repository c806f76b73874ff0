/*
 * Exception type that extends IllegalArgumentException and carries only a message string.
 */
package app.crashlog

class AuthFormatException(message: String) : IllegalArgumentException(message)
