package com.dx.show.app.core.util

/**
 * What a screen does with a failed request (see [toErrorAction]): show the error in its state,
 * only show a toast, or close the page because the content is gone.
 */
enum class ErrorAction {
    DEFAULT,
    TOAST_ONLY,
    CLOSE_PAGE
}
