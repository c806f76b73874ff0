package com.dx.show.app.live

/** Network notice shown over a live stream; NONE hides it. */
enum class NetworkNotice {
    NONE,
    LOCAL_NETWORK_POOR,
    ANCHOR_NETWORK_POOR,
    PUSH_QUALITY_REDUCED,
}
