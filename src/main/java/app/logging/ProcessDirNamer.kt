/*
 * Turns an Android process name into a short, directory-safe name, falling back to the pid and
 * shortening names that are too long.
 */
package app.logging

import java.security.MessageDigest

internal object ProcessDirNamer {
    private val invalidDirChars = Regex("[^A-Za-z0-9_-]")

    fun toDirectoryName(
        processName: String?,
        packageName: String,
        pid: Int
    ): String {
        // With package com.x, process com.x becomes main and com.x:remote becomes remote; null or
        // blank names give pid_N, and a negative pid gives pid_0.
        val normalized = processName
            ?.takeIf { it.isNotBlank() }
            ?.let { name ->
                when {
                    name == packageName -> "main"
                    name.startsWith("$packageName:") -> name.substringAfter(':')
                    else -> name
                }
            }
            ?.takeIf { it.isNotBlank() }
            ?: "pid_${pid.coerceAtLeast(0)}"

        val sanitized = normalized.replace(invalidDirChars, "_")
        if (sanitized.length <= 32) {
            return sanitized.ifBlank { "pid_${pid.coerceAtLeast(0)}" }
        }

        // Long names are shortened and suffixed with a hash of the full process name
        val digest = MessageDigest.getInstance("SHA-256")
            .digest((processName ?: "").toByteArray(Charsets.UTF_8))
        val hash = digest.take(4).joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
        // The result is the first 23 sanitized chars, an underscore and 8 hex digits from the
        // first 4 hash bytes, so it is 32 chars in total.
        val prefix = sanitized.take(23)
        return "${prefix}_$hash"
    }
}
