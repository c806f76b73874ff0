/*
 * Account-security row handler that sends OpenAccountSecurityAction to the shared settings
 * callback.
 */
package app.action

class SectionOneHeaderClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.OpenAccountSecurityAction)
}
