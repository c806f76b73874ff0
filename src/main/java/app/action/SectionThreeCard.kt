/*
 * Draws the version row and, when developer settings are unlocked, a developer-settings row
 * beneath it. Each row sends its own action through onAction.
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
 * 构建通用设置中的版本与开发者入口卡片。
 *
 * @param uiState 通用设置页完整 UI 状态。
 * @param onAction 底层设置动作回调
 */
internal fun ColumnScope.SettingsSectionThreeCard(
    uiState: AppSettingsUiState,
    onAction: (AppNotificationSettingsAction) -> Unit,
) {
    // The version row shows versionName, has no arrow and is not throttled, so each quick repeated
    // tap sends ClickVersionAction.
    SettingsRow(
        title = stringResource(ResourceIds2.versionTitle),
        subtitle = uiState.versionName,
        onClick = remember(onAction) { SectionThreeFirstClick(onAction) },
        // 版本行仅在其后还有开发者入口时显示分隔线
        showDivider = uiState.developerSettingsUnlocked,
        showArrow = false,
        throttled = false,
    )
    // While developer settings are locked, the version row is the card's last row and its divider
    // stays hidden.
    if (uiState.developerSettingsUnlocked) {
        SettingsRow(
            title = stringResource(ResourceIds2.developerSettingsTitle),
            onClick = remember(onAction) { SectionThreeSecondClick(onAction) },
            showDivider = false,
        )
    }
}
