package com.dx.show.app.viewmodel

/**
 * Which conversations a list shows: friends and groups, or strangers.
 */
enum class ConversationListMode {
    FRIENDS,
    STRANGERS
}
