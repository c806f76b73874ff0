/*
 * Renders a stateless notification settings page: a top bar with a back action sits above a
 * scrollable surface section holding two switch rows. Every value shown comes from
 * AppNotificationSettingsUiState, and each interaction is reported upward as a SettingsEvent
 * through onAction. The switches therefore change only once the caller supplies a new state.
 */
package app.action

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.dx.show.R
import app.settings.ui.SettingsSwitchRow
import app.settings.ui.SettingsTopBar

/**
 * The caller must recompose with updated state for a toggle to show; the switch lambdas pass on
 * the new checked value, not a flipped copy of state.
 */
@Composable
fun AppNotificationSettingsScreen(
    state: AppNotificationSettingsUiState,
    onAction: (SettingsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SettingsTopBar(
            title = stringResource(R.string.app_notification_settings_title),
            onBackClick = { onAction(SettingsEvent.NavigateBack) },
        )
        // weight(1f) gives this column the height left under the top bar, so only the content
        // scrolls and the bar stays fixed; without a bounded height, verticalScroll would have
        // nothing to scroll within.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Padding is applied before background, so the top gap shows the screen background and
            // only the rows sit on the surface colour.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(R.dimen.settings_section_spacing))
                    .background(MaterialTheme.colorScheme.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SettingsSwitchRow(
                    title = stringResource(R.string.app_notification_push_label),
                    checked = state.isAppPushEnabled,
                    onCheckedChange = { onAction(SettingsEvent.SetAppPushEnabled(it)) },
                    modifier = Modifier.testTag("app_notification_push_switch"),
                    // The push switch is locked while a push toggle request is in flight
                    enabled = !state.isPushUpdating,
                )
                // Unlike the push row, this switch is never disabled, and as the last row it omits
                // the divider.
                SettingsSwitchRow(
                    title = stringResource(R.string.app_notification_system_label),
                    checked = state.isSystemNotificationEnabled,
                    onCheckedChange = { onAction(SettingsEvent.SetSystemNotificationEnabled(it)) },
                    modifier = Modifier.testTag("app_notification_system_switch"),
                    showDivider = false,
                )
            }
        }
    }
}
