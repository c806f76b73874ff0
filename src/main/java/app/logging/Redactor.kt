/*
 * Masks secrets and personal data in log text and turns request paths into templates. redact runs
 * an ordered chain of regex replacements, and the single-line and multi-line variants wrap it. The
 * multi-line variant moves long-identifier masking to a per-line pass that spares stack frames.
 * normalizePath is separate and only rewrites path segments.
 */
package app.logging

internal object Redactor {
    private val emailSegment = Regex("/[^/]*(?:@|%40)[^/]*(?=/|$)", RegexOption.IGNORE_CASE)
    private val longSegment = Regex("/[A-Za-z0-9_~+=%-]{24,}(?=/|$)")
    private val numericSegment = Regex("/\\d+(?=/|$)")

    private val uuidSegment = Regex(
        "/(?i:[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12})(?=/|$)"
    )

    /**
     * Matches a whole line such as "\tat com.a.B.run(B.kt:12)", and also frames ending in Native
     * Method or Unknown Source.
     */
    private val stackFrame: Regex =
        Regex(
            "\\s*at [A-Za-z_\$][A-Za-z0-9_\$]*(?:\\.[A-Za-z_\$<>][A-Za-z0-9_\$<>-]*)+\\((?:[A-Za-z_\$][A-Za-z0-9_\$.-]*(?::-?\\d+)?|Native Method|Unknown Source)\\)"
        )

    private val longIdentifier: Regex = Regex("(?<![A-Za-z0-9])[A-Za-z0-9_~+/=-]{32,}(?![A-Za-z0-9])")
    private val emailAddress: Regex = Regex("(?i)(?<![\\w.])[\\w.%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}(?![\\w.])")
    private val bankCardNumber: Regex = Regex("(?<!\\d)\\d{16,19}(?!\\d)")
    private val idCardNumber: Regex = Regex("(?<!\\d)\\d{6}\\d{8}\\d{3}[0-9Xx](?!\\d)")
    private val phoneNumber: Regex = Regex("(?<!\\d)(1[3-9]\\d)\\d{4}(\\d{4})(?!\\d)")
    private val localFilePath: Regex =
        Regex("(?i)(?:file://)?/(?:data|storage|sdcard|mnt|cache|private|var|Users)/[^\\s\"'<>),}\\]]+")
    private val contentUri: Regex = Regex("(?i)\\bcontent://[^\\s\"'<>]+")
    private val urlQuery: Regex = Regex("((?:https?://|/)[^\\s?]+)\\?[^\\s]+")
    private val bearerToken: Regex = Regex("(?i)\\bBearer\\s+[A-Za-z0-9._~+/=-]+")

    private val sensitiveKeyValue: Regex = Regex(
        "(?i)((?:authorization|proxy-authorization|cookie|set-cookie|access[_-]?token|refresh[_-]?token|one[_-]?click[_-]?token|security[_-]?token|access[_-]?key(?:[_-]?(?:id|secret))?|user[_-]?sig|password|passwd|pwd|secret(?:[_-]?(?:id|key))?|token|api[_-]?key|sms[_-]?code|verification[_-]?code|captcha|id[_-]?card|bank[_-]?card|mobile|phone|user[_-]?id|device[_-]?id|order[_-]?(?:id|no)|call[_-]?id|room[_-]?id|group[_-]?id|message[_-]?id|callback[_-]?id|request[_-]?id|crash[_-]?id|object[_-]?key|upload[_-]?prefix|original[_-]?filename|bucket|endpoint|host[_-]?id|etag)[\\\"']?\\s*[:=]\\s*[\\\"']?)([^\\\"',}\\]&\\s]+)"
    )

    /**
     * Order matters: bearer tokens and key=value secrets go first, so in "/api?token=abc" the
     * value is masked before the query itself becomes ?<redacted>. Long identifiers run last and
     * cannot match the angle brackets of earlier masks.
     */
    fun redact(raw: String, redactLongIdentifiers: Boolean = true): String {
        var result = raw
        result = bearerToken.replace(result, "Bearer <redacted>")
        result = sensitiveKeyValue.replace(result) { match -> match.groupValues[1] + "<redacted>" }
        result = urlQuery.replace(result) { match -> match.groupValues[1] + "?<redacted>" }
        result = contentUri.replace(result, "<redacted>")
        result = localFilePath.replace(result, "<redacted>")
        // Keeps the first three and last four digits of a phone number
        result = phoneNumber.replace(result) { match -> match.groupValues[1] + "****" + match.groupValues[2] }
        // An 18-character ID number also fits the 16 to 19 digit card pattern, so it is matched
        // first; both give the same mask.
        result = idCardNumber.replace(result, "<redacted>")
        result = bankCardNumber.replace(result, "<redacted>")
        result = emailAddress.replace(result, "<redacted>")
        if (redactLongIdentifiers) {
            result = longIdentifier.replace(result, "<redacted>")
        }
        return result
    }

    fun redactSingleLine(raw: String): String {
        if (raw.isBlank()) return raw
        // Runs of CR, LF and tab collapse to one space; blank input comes back unchanged and
        // untrimmed.
        return redact(raw)
            .replace(Regex("[\\r\\n\\t]+"), " ")
            .trim()
    }

    fun redactMultiLine(raw: String): String {
        if (raw.isBlank()) return raw
        // Line endings are unified to LF before splitting, so CRLF and a lone CR each yield one
        // break.
        return redact(raw, redactLongIdentifiers = false)
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .lineSequence()
            // Stack frame lines are left intact so long class names are not redacted
            .joinToString("\n") { line ->
                if (stackFrame.matches(line)) line else longIdentifier.replace(line, "<redacted>")
            }
            .trim()
    }

    fun normalizePath(raw: String): String {
        val withoutQuery = raw.substringBefore('?').substringBefore('#')
        // Lookaheads leave the next slash unconsumed, so adjacent segments each match: "/u/42/7"
        // becomes "/u/{id}/{id}". UUIDs are replaced before plain numbers, and emails before
        // generic segments of 24 or more chars.
        val normalized = withoutQuery
            .replace(uuidSegment, "/{id}")
            .replace(numericSegment, "/{id}")
            .replace(emailSegment, "/{value}")
            .replace(longSegment, "/{value}")
        // Empty input, or input starting with ? or #, gives "/".
        return normalized.ifBlank { "/" }
    }
}
