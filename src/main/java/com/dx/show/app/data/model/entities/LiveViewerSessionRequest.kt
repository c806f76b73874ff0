/*
 * Wraps one session id, which has no default and must always be passed.
 */
package com.dx.show.app.data.model.entities

data class LiveViewerSessionRequest(
    val sessionId: String
)
