/*
 * Lists, as a sealed hierarchy, every user intent a settings screen can send, so a `when` over it
 * used as an expression must handle each case to compile.
 */
package app.action

sealed interface AppNotificationSettingsAction {
    data object NavigateBackAction : AppNotificationSettingsAction
    data object OpenUserAgreementAction : AppNotificationSettingsAction
    data object OpenPrivacyPolicyAction : AppNotificationSettingsAction
    data object OpenAccountSecurityAction : AppNotificationSettingsAction
    data object OpenIdentityVerificationAction : AppNotificationSettingsAction
    /**
     * The only action that carries data; the flag is the switch's requested new value.
     */
    data class SetTeenModeEnabledAction(val enabled: Boolean) : AppNotificationSettingsAction
    data object OpenChatSettingsAction : AppNotificationSettingsAction
    data object OpenNotificationSettingsAction : AppNotificationSettingsAction
    data object ClickVersionAction : AppNotificationSettingsAction
    /**
     * Clear-cache has open, dismiss and confirm actions, while log upload has only confirm and
     * dismiss, so dialog visibility can be driven from state.
     */
    data object OpenClearCacheDialogAction : AppNotificationSettingsAction
    data object DismissClearCacheDialogAction : AppNotificationSettingsAction
    data object ConfirmClearCacheAction : AppNotificationSettingsAction
    data object ConfirmLogUploadAction : AppNotificationSettingsAction
    data object DismissLogUploadDialogAction : AppNotificationSettingsAction
    data object OpenDeveloperSettingsAction : AppNotificationSettingsAction
    data object UnlockDeveloperSettingsAction : AppNotificationSettingsAction
    data object LogoutAction : AppNotificationSettingsAction
}
