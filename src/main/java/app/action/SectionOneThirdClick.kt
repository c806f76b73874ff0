/*
 * Chat-settings row handler that sends OpenChatSettingsAction to the shared settings callback.
 */
package app.action

class SectionOneThirdClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.OpenChatSettingsAction)
}
