/*
 * Rebuilds a page's JavaScript error JSON into a fixed-shape report that keeps only allowed error
 * names, reformatted stack frames and non-negative positions.
 */
package app.crashlog

import org.json.JSONObject

internal const val MAX_JS_EXCEPTION_JSON_LENGTH = 65_536

private const val MAX_JS_STACKTRACE_LINES = 32

private val allowedJsErrorNames =
    setOf(
        "Error",
        "TypeError",
        "ReferenceError",
        "SyntaxError",
        "RangeError",
        "URIError",
        "EvalError",
        "AggregateError",
    )

fun formatCrashJson(payload: String): String {
    val root = JSONObject(payload)
    // Unknown or missing names, such as "MyError", become "Error".
    val name = root.optString("name").takeIf { it in allowedJsErrorNames } ?: "Error"
    // The first stack line is skipped, at most 32 following lines are kept, and frames that don't
    // match stackRegex are dropped; for example "at foo (app.js:10:5)" becomes "    at foo
    // (<script>:10:5)".
    val stacktrace =
        root
            .optString("stacktrace")
            .lineSequence()
            .drop(1)
            .take(MAX_JS_STACKTRACE_LINES)
            .mapNotNull { line ->
                stackRegex.matchEntire(line.trim().toString())?.let { match ->
                    "    at ${match.groupValues[1]} (<script>:${match.groupValues[2]}:${match.groupValues[3]})"
                }
            }

    return JSONObject()
        .apply {
            put("projectRoot", "")
            put("context", "")
            put("url", "<redacted>")
            put("userAgent", "")
            put("language", "JavaScript")
            put("name", name)
            put("stacktrace", "$name: JavaScript exception\n${stacktrace.joinToString("\n").ifBlank { "    at <script>" }}")
            put("file", "<script>")
            // Missing fields read as 0, and negative values are raised to 0.
            put("lineNumber", root.optLong("lineNumber").coerceAtLeast(0L))
            put("columnNumber", root.optLong("columnNumber").coerceAtLeast(0L))
        }.toString()
}

private val stackRegex = Regex("""at ([A-Za-z_\${'$'}][\w.\${'$'}<>]*) \(.*:(\d+):(\d+)\)""")
