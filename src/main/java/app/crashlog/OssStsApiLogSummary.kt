/*
 * Data holder that pairs an optional code with an optional message.
 */
package app.crashlog

data class OssStsApiLogSummary(val code: String?, val message: String?)
