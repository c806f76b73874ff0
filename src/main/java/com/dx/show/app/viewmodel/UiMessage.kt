/*
 * An open interface for UI messages. Its nested Error carries one message string.
 */
package com.dx.show.app.viewmodel

interface UiMessage {
    data class Error(val message: String) : UiMessage
}
