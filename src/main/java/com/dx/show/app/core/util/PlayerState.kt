package com.dx.show.app.core.util

/** Where a video player is in its life: from idle through preparing and playing to its end. */
enum class PlayerState {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PLAYING,
    PAUSED,
    STOPPED,
    COMPLETED,
    ENDED,
    ERROR
}
