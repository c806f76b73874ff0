/*
 * Draws the user-agreement and privacy-policy rows. Each tap reaches onAction as that row's own
 * open action.
 */
package app.action

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.resources.ResourceIds2
import app.settings.ui.SettingsRow

@Composable
/**
 * 构建通用设置中的协议与政策卡片。
 *
 * @param onAction 底层设置动作回调
 */
internal fun ColumnScope.SettingsSectionTwoCard(
    onAction: (AppNotificationSettingsAction) -> Unit,
) {
    // Handlers are remembered with onAction as the key, so a new callback gives new handlers.
    SettingsRow(title = stringResource(ResourceIds2.userAgreementTitle), onClick = remember(onAction) { SectionTwoFirstClick(onAction) })
    // This is the last row in the card, so it has no divider.
    SettingsRow(
        title = stringResource(ResourceIds2.privacyPolicyTitle),
        onClick = remember(onAction) { SectionTwoSecondClick(onAction) },
        showDivider = false,
    )
}
