/*
 * Keeps at most 32 tab-prefixed frames, cuts the joined text to 16 KiB and then redacts it.
 */
package app.logging

/**
 * Formats Throwable stack traces into a redacted string and enforces size limits.
 */
object StackTraceFormatter {
  private const val MAX_FRAMES = 32
  private const val MAX_CHARS = 16 * 1024

  data class Stack(
    val text: String,
    val truncated: Boolean,
  )

  fun formatStackTrace(throwable: Throwable): Stack {
    val frames = throwable.stackTrace
    val frameSlice = frames.take(MAX_FRAMES)
    val raw = frameSlice.joinToString(separator = "\n") { "\tat $it" }
    val truncatedText = raw.take(MAX_CHARS)
    val redacted = Redactor.redactMultiLine(truncatedText)
    /**
     * The flag comes from the raw text, so 40 frames gives truncated true.
     */
    val truncated = frames.size > MAX_FRAMES || raw.length > MAX_CHARS
    return Stack(text = redacted, truncated = truncated)
  }
}
