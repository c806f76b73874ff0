/*
 * Draws the account-security, notification, chat, teen-mode and clear-cache rows of one settings
 * card. Each tap or switch change goes through a small handler object that turns it into an
 * AppNotificationSettingsAction for onAction.
 */
package app.action

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.resources.ResourceIds2
import app.settings.ui.SettingsRow
import app.settings.ui.SettingsSwitchRow

@Composable
/**
 * 构建通用设置中的账户、通知与缓存卡片。
 *
 * @param onAction 底层设置动作回调
 * @param uiState 通用设置页完整 UI 状态。
 */
internal fun ColumnScope.SettingsSectionOneCard(
    onAction: (AppNotificationSettingsAction) -> Unit,
    uiState: AppSettingsUiState,
) {
    // Each handler is remembered with onAction as its key, so recomposition reuses the handler
    // until the callback itself changes.
    SettingsRow(title = stringResource(ResourceIds2.accountSecurityTitle), onClick = remember(onAction) { SectionOneHeaderClick(onAction) })
    SettingsRow(title = stringResource(ResourceIds2.notificationSettingsTitle), onClick = remember(onAction) { SectionOneSecondClick(onAction) })
    SettingsRow(title = stringResource(ResourceIds2.chatSettingsTitle), onClick = remember(onAction) { SectionOneThirdClick(onAction) })
    // The switch position comes from isTeenModeEnabled, and a change is sent as
    // SetTeenModeEnabledAction with the new value.
    SettingsSwitchRow(
        title = stringResource(ResourceIds2.teenModeTitle),
        checked = uiState.isTeenModeEnabled,
        onCheckedChange = remember(onAction) { SectionOneToggle(onAction) },
    )
    // This is the card's last row, so its divider is off, and its subtitle shows cacheSize.
    SettingsRow(
        title = stringResource(ResourceIds2.clearCacheTitle),
        subtitle = uiState.cacheSize,
        onClick = remember(onAction) { SectionOneFourthClick(onAction) },
        showDivider = false,
    )
}
