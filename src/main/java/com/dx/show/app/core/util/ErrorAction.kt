package com.dx.show.app.core.util

/**
 * How a page reacts to a failed request: show the error as usual, only toast it, or close the page
 * because its content is gone.
 */
enum class ErrorAction {
    DEFAULT,
    TOAST_ONLY,
    CLOSE_PAGE
}
