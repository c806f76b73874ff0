package com.dx.show.app.viewmodel

/** The user lists of a video's comment panel that page by cursor: who liked it, who viewed it. */
enum class CommentPageLoader {
    LIKE,
    VIEW
}
