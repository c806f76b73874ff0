/*
 * Holds a session's generation, readiness flag and revision, defaulting to -1, false and 0.
 */
package com.dx.show.app.data.repository

data class CommunicationSessionState(
    val generation: Long = -1L,
    val isReady: Boolean = false,
    val revision: Long = 0L,
)
