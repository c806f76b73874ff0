/*
 * Keeps an int, or a parsed numeric string, only when positive; otherwise null.
 */
package com.dx.show.app.core.util

internal fun Int.toPositiveOrNull(): Int? {
    return takeIf { it > 0 }
}

internal fun String?.parsePositiveOrNull(): Int? {
    return this?.toIntOrNull()?.toPositiveOrNull()
}
