package com.dx.show.app.data.repository

/**
 * Which notification-permission prompt may be shown now: none, the first request, the request
 * after a red-dot message, or the guide to the system settings.
 */
enum class NotificationOpportunity {
    NONE,
    INITIAL_REQUEST,
    RED_DOT_REQUEST,
    SETTINGS_GUIDE
}
