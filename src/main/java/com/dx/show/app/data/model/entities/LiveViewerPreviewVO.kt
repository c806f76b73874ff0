/*
 * Holds one viewer's preview fields, all defaulting to empty strings or false.
 */
package com.dx.show.app.data.model.entities

data class LiveViewerPreviewVO(
    val userId: String = "",
    val showId: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val isAnchor: Boolean = false
)
