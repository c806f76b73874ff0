package com.dx.show.app.core.util

/**
 * The steps of a runtime permission request, reported in the order they happen.
 */
enum class PermissionEvent {
    HOST_UNAVAILABLE,
    HOST_INACTIVE,
    ALREADY_GRANTED,
    RATIONALE_SHOWN,
    RATIONALE_CANCELLED,
    RATIONALE_CONTINUED,
    REQUEST_LAUNCHED,
    GRANTED,
    DENIED,
    SETTINGS_OPENED,
    SETTINGS_CANCELLED
}
