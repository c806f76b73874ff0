/*
 * Settings actions: one singleton, plus two toggles carrying the requested on or off value.
 */
package app.action

sealed interface SettingsEvent {
    data object NavigateBack : SettingsEvent
    data class SetAppPushEnabled(val enabled: Boolean) : SettingsEvent
    data class SetSystemNotificationEnabled(val enabled: Boolean) : SettingsEvent
}
