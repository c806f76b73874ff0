/*
 * Copies a throwable chain into SanitizedThrowable objects. Each message, prefixed with the source
 * class name, passes through CrashLogger.sanitizeText and is cut to 2,048 characters, with at most
 * 128 frames per copy. Causes are followed to depth 8.
 */
package app.crashlog

import app.logging.CrashLogger
import java.util.IdentityHashMap

/**
 * 将 Throwable 复制为消息与堆栈有界的副本，并清理各层消息。
 */
fun Throwable.sanitize(): Throwable = sanitizeChain(IdentityHashMap(), this, 0)

private fun sanitizeChain(
    seen: IdentityHashMap<Throwable, Boolean>,
    source: Throwable,
    depth: Int
): Throwable {
    seen[source] = true
    val copy = SanitizedThrowable("${source.javaClass.name}: ${CrashLogger.sanitizeText(source.message.orEmpty()).take(2_048)}")
    copy.stackTrace = source.stackTrace.take(128).toTypedArray()
    // The identity map stops at an already-copied cause, so cyclic chains end.
    val cause = source.cause?.takeIf { depth < MAX_DEPTH && !seen.containsKey(it) }
    cause?.let { copy.initCause(sanitizeChain(seen, it, depth + 1)) }
    return copy
}

private const val MAX_DEPTH = 8
