/*
 * Privacy-policy row handler that sends OpenPrivacyPolicyAction to the shared settings callback.
 */
package app.action

class SectionTwoSecondClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.OpenPrivacyPolicyAction)
}
