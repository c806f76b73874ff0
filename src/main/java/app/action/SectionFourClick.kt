/*
 * Identity row click handler that sends OpenIdentityVerificationAction to the shared settings
 * callback.
 */
package app.action

class SectionFourClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.OpenIdentityVerificationAction)
}
