package app.action

/**
 * Sealed, so every when over these actions must be exhaustive; adding a case forces each handler
 * to deal with it.
 */
sealed interface AppNotificationSettingsAction {
    data object NavigateBack : AppNotificationSettingsAction
    data object OpenUserAgreement : AppNotificationSettingsAction
    data object OpenPrivacyPolicy : AppNotificationSettingsAction
    data object OpenAccountSecurity : AppNotificationSettingsAction
    data object OpenIdentityVerification : AppNotificationSettingsAction
    /**
     * Carries the requested new value rather than a toggle.
     */
    data class SetTeenModeEnabled(val enabled: Boolean) : AppNotificationSettingsAction
    data object OpenChatSettings : AppNotificationSettingsAction
    data object OpenNotificationSettings : AppNotificationSettingsAction
    data object ClickVersion : AppNotificationSettingsAction
    data object OpenClearCacheDialog : AppNotificationSettingsAction
    data object DismissClearCacheDialog : AppNotificationSettingsAction
    data object ConfirmClearCache : AppNotificationSettingsAction
    data object ConfirmLogUpload : AppNotificationSettingsAction
    data object DismissLogUploadDialog : AppNotificationSettingsAction
    data object OpenDeveloperSettings : AppNotificationSettingsAction
    data object UnlockDeveloperSettings : AppNotificationSettingsAction
    data object Logout : AppNotificationSettingsAction
}
