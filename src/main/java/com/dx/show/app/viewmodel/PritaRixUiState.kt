package com.dx.show.app.viewmodel

import app.model.PritaRixMessageItem

/**
 * isStreaming stays true after isReceiving clears while isUiOutputActive is still set.
 */
data class PritaRixUiState(
    val messages: List<PritaRixMessageItem> = emptyList(),
    val isReceiving: Boolean = false,
    val isUiOutputActive: Boolean = false,
    val hasResponseStarted: Boolean = false,
    val streamingMessageId: String? = null
) {
    // True while a response is still arriving or still being shown.
    val isBusy: Boolean
        get() = isReceiving || isUiOutputActive
}
