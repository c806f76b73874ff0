package com.dx.show.app.data.repository

/**
 * The token state that LoginSessionStore publishes; it starts and resets at IDLE.
 */
enum class LoginState {
    IDLE
}
