package app.action

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.resources.ResourceIds2
import app.settings.ui.SettingsRow

@Composable
/**
 * 构建通用设置中的实名认证入口卡片。
 *
 * @param uiState 通用设置页完整 UI 状态。
 * @param onAction 底层设置动作回调
 */
internal fun ColumnScope.SettingsSectionFourCard(
    uiState: AppSettingsUiState,
    onAction: (AppNotificationSettingsAction) -> Unit,
) {
    // The subtitle follows the nullable identityVerified: true and false each pick a label, and
    // null shows none. Only false (not verified yet), the one state a tap acts on, enables the row.
    SettingsRow(
        title = stringResource(ResourceIds2.identityVerificationTitle),
        subtitle = when (uiState.identityVerified) {
            true -> stringResource(ResourceIds2.identityVerifiedLabel)
            false -> stringResource(ResourceIds2.identityUnverifiedLabel)
            null -> null
        },
        onClick = remember(onAction) { SectionFourClick(onAction) },
        showDivider = false,
        enabled = uiState.identityVerified == false,
    )
}
