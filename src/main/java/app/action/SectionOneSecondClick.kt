/*
 * Notification-settings row handler that sends OpenNotificationSettingsAction to the shared
 * settings callback.
 */
package app.action

class SectionOneSecondClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.OpenNotificationSettingsAction)
}
