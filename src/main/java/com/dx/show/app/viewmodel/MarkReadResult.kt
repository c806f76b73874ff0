/*
 * Closed set of two outcomes: all read, or an error with a message.
 */
package com.dx.show.app.viewmodel

sealed interface MarkReadResult {
    data object AllRead : MarkReadResult
    data class Error(val message: String) : MarkReadResult
}
