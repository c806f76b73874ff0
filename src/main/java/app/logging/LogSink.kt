/*
 * Accepts one log record with level, tag, text and optional throwable.
 */
package app.logging

interface LogSink {
    fun write(level: Int, tag: String, record: String, exception: Throwable?)
}
