/*
 * Clear-cache row handler that sends OpenClearCacheDialogAction to the shared settings callback.
 */
package app.action

class SectionOneFourthClick(
    private val onAction: (AppNotificationSettingsAction) -> Unit,
) : () -> Unit {
    override fun invoke() = onAction(AppNotificationSettingsAction.OpenClearCacheDialogAction)
}
