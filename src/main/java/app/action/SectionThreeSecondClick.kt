/*
 * Developer-settings row handler that sends OpenDeveloperSettingsAction to the shared settings
 * callback.
 */
package app.action

class SectionThreeSecondClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.OpenDeveloperSettingsAction)
}
