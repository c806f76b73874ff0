/*
 * Holds the two switch values plus a push-request-in-progress flag, all defaulting to false.
 */
package app.action

import androidx.compose.runtime.Immutable

@Immutable
data class AppNotificationSettingsUiState(
    val isAppPushEnabled: Boolean = false,
    val isSystemNotificationEnabled: Boolean = false,
    val isPushUpdating: Boolean = false,
)
