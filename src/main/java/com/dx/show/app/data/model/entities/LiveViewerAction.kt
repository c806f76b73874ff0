/*
 * Lists viewer moderation actions, each paired with a management path string.
 */
package com.dx.show.app.data.model.entities

enum class LiveViewerAction(val path: String) {
    MUTE("management/mute"),
    UNMUTE("management/unmute"),
    BLOCK("management/block"),
    UNBLOCK("management/unblock")
}
