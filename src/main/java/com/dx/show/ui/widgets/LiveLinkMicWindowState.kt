package com.dx.show.ui.widgets

/**
 * Data class equality compares every field, including gift count and voice activity.
 */
data class LiveLinkMicWindowState(
    val userId: String,
    val nickname: String,
    val avatar: String,
    val audioOnly: Boolean,
    val giftCount: Int = 0,
    /**
     * Whether the link microphone is currently open.
     */
    val microphoneOpened: Boolean = true,
    val voiceActive: Boolean = false
)
