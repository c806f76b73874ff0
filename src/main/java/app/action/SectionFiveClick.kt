/*
 * Logout row click handler that sends LogoutAction to the shared settings callback.
 */
package app.action

class SectionFiveClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.LogoutAction)
}
