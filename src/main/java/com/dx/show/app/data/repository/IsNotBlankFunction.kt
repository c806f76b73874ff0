/*
 * True when the string has at least one non-whitespace character. Empty and all-whitespace strings
 * give false.
 */
package com.dx.show.app.data.repository

object IsNotBlankFunction: (String) -> Boolean {
    override fun invoke(value: String): Boolean {
        return value.isNotBlank()
    }
}
