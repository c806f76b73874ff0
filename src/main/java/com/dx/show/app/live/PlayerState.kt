package com.dx.show.app.live

/** State of a live player or pusher, as its controllers publish it. */
enum class PlayerState {
    IDLE,
    PREPARING,
    PLAYING,
    PAUSED,
    ENDED,
    ERROR,
}
