/*
 * Version row handler that sends ClickVersionAction to the shared settings callback.
 */
package app.action

class SectionThreeFirstClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.ClickVersionAction)
}
