/*
 * Teen-mode switch handler: each change is wrapped in a SetTeenModeEnabledAction that carries the
 * switch's new value.
 */
package app.action

class SectionOneToggle(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = onToggle(value)

    fun onToggle(enabled: Boolean) {
        onAction(AppNotificationSettingsAction.SetTeenModeEnabledAction(enabled))
    }
}
