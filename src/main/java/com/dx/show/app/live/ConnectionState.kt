package com.dx.show.app.live

/** Connection state of the live IM group held by LiveInteractionClient. */
enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    FAILED,
}
