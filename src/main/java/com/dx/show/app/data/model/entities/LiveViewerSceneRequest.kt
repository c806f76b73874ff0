/*
 * Pairs a required session id with a watch scene given as a plain integer.
 */
package com.dx.show.app.data.model.entities

data class LiveViewerSceneRequest(
    val sessionId: String,
    val watchScene: Int
)
