/*
 * User-agreement row handler that sends OpenUserAgreementAction to the shared settings callback.
 */
package app.action

class SectionTwoFirstClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.OpenUserAgreementAction)
}
