/*
 * Draws a settings screen that keeps no settings state of its own: it reads flags from
 * AppSettingsUiState and sends user gestures upward through onAction as AppSettingsAction values,
 * an alias for AppNotificationSettingsAction. A top bar, four settings cards and a logout button
 * sit in one scrolling column. Two confirmation dialogs are drawn over it whenever their show
 * flags are set. Dialog buttons only emit dismiss or confirm actions, so the state holder must
 * clear the flag for a dialog to close. SettingsDialogAction is the text button that both dialogs
 * share.
 */
package app.action

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import app.resources.AppResources
import app.settings.ui.SettingsCard
import app.settings.ui.SettingsPrimaryButton
import app.settings.ui.SettingsTopBar
import app.action.AppNotificationSettingsAction as AppSettingsAction

/**
 * Renders the cards in the order one, two, four, three. Section one takes onAction before state,
 * while sections three and four take state first. Apart from the remembered logout handler,
 * everything comes from state or onAction.
 */
@Composable
fun AppSettingsScreen(
    state: AppSettingsUiState,
    onAction: (AppSettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val horizontalPadding = dimensionResource(AppResources.DimenIds.screenHorizontalPadding)
    // Each card gets this value as top padding only, so the gap above every card is the same and
    // the last card has no bottom gap.
    val verticalPadding = dimensionResource(AppResources.DimenIds.cardTopPadding)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // Back clicks only emit NavigateBackAction; any navigation is left to whoever handles the
        // action.
        SettingsTopBar(
            title = stringResource(id = AppResources.ResourceIds.settingsTitle),
            onBackClick = { onAction(AppSettingsAction.NavigateBackAction) },
        )
        // weight(1f) gives this box the height left under the top bar. That height is the
        // maxHeight the inner column uses as its minimum.
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // Fills at least the visible height so the button stays at the bottom while content still scrolls.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // Grouping the cards into one child leaves SpaceBetween with two children. Any
                // spare height then goes between the card group and the logout button.
                Column {
                    SettingsCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = horizontalPadding,
                                top = verticalPadding,
                                end = horizontalPadding,
                            ),
                    ) {
                        SettingsSectionOneCard(onAction, state)
                    }
                    SettingsCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = horizontalPadding,
                                top = verticalPadding,
                                end = horizontalPadding,
                            ),
                    ) {
                        SettingsSectionTwoCard(onAction)
                    }
                    SettingsCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = horizontalPadding,
                                top = verticalPadding,
                                end = horizontalPadding,
                            ),
                    ) {
                        SettingsSectionFourCard(state, onAction)
                    }
                    SettingsCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = horizontalPadding,
                                top = verticalPadding,
                                end = horizontalPadding,
                            ),
                    ) {
                        SettingsSectionThreeCard(state, onAction)
                    }
                }
                // The handler comes from SectionFiveClick and is remembered with onAction as the
                // key, so it is rebuilt only when onAction changes. The button stays disabled
                // while isLogoutInProgress is true.
                SettingsPrimaryButton(
                    text = stringResource(id = AppResources.ResourceIds.logout),
                    onClick = remember(onAction) { SectionFiveClick(onAction) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = horizontalPadding),
                    enabled = !state.isLogoutInProgress,
                )
            }
        }
    }
    // The dialogs are composed after the main column and exist only while their flag is true.
    // Tapping outside or pressing back calls onDismiss, which only emits an action.
    if (state.showClearCacheDialog) {
        ClearCacheConfirmDialog(
            onDismiss = { onAction(AppSettingsAction.DismissClearCacheDialogAction) },
            onConfirm = { onAction(AppSettingsAction.ConfirmClearCacheAction) },
        )
    }
    // The two flags are checked independently, so if both are true, both dialogs are composed at
    // the same time.
    if (state.showLogUploadDialog) {
        LogUploadConfirmDialog(
            onDismiss = { onAction(AppSettingsAction.DismissLogUploadDialogAction) },
            onConfirm = { onAction(AppSettingsAction.ConfirmLogUploadAction) },
            onUnlock = { onAction(AppSettingsAction.UnlockDeveloperSettingsAction) },
        )
    }
}

/**
 * A title, a message and a two-button row with cancel on the left and the emphasized confirm on
 * the right. Neither button closes the dialog itself; each only calls its callback.
 */
@Composable
private fun ClearCacheConfirmDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // contentPadding and bottomPadding read the same dimension resource, so the message's bottom
    // gap matches its side padding.
    val contentPadding = dimensionResource(AppResources.DimenIds.dialogContentPadding)
    val titleTopPadding = dimensionResource(AppResources.DimenIds.dialogTitleTopPadding)
    val bottomPadding = dimensionResource(AppResources.DimenIds.dialogContentPadding)
    val messageSpacing = dimensionResource(AppResources.DimenIds.dialogMessageSpacing)
    val actionHeight = dimensionResource(AppResources.DimenIds.dialogActionHeight)
    // Turning off the platform default width lets the card's fillMaxWidth(0.86f) size it against
    // the full dialog window instead.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Inside a Dialog the view's parent normally provides the window. If the cast fails,
        // window is null and the SideEffect below does nothing.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        // Lets the rounded card show instead of the platform dialog background.
        SideEffect {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        SettingsCard(
            modifier = Modifier.fillMaxWidth(fraction = 0.86f),
        ) {
            Text(
                text = stringResource(id = AppResources.ResourceIds.clearCacheDialogTitle),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(
                    start = contentPadding,
                    top = titleTopPadding,
                    end = contentPadding,
                ),
            )
            Text(
                text = stringResource(id = AppResources.ResourceIds.clearCacheDialogMessage),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(
                    start = contentPadding,
                    top = messageSpacing,
                    end = contentPadding,
                    bottom = bottomPadding,
                ),
            )
            // The row has a fixed height. Each action fills that height with fillMaxHeight and
            // takes half the width through weight(1f).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(actionHeight),
            ) {
                SettingsDialogAction(
                    modifier = Modifier.weight(1f),
                    title = stringResource(id = AppResources.ResourceIds.cancel),
                    color = MaterialTheme.colorScheme.onSurface,
                    emphasized = false,
                    onClick = onDismiss,
                )
                SettingsDialogAction(
                    modifier = Modifier.weight(1f),
                    title = stringResource(id = AppResources.ResourceIds.confirm),
                    color = MaterialTheme.colorScheme.primary,
                    emphasized = true,
                    onClick = onConfirm,
                )
            }
        }
    }
}

/**
 * A stacked dialog whose confirm and cancel actions fill the width, confirm first. Its title
 * doubles as a hidden tap counter that emits onUnlock.
 */
@Composable
private fun LogUploadConfirmDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onUnlock: () -> Unit,
) {
    // The count survives recomposition but is lost when the dialog leaves composition, so closing
    // the dialog resets progress. Taps do not have to be close together in time.
    var count by remember { mutableIntStateOf(0) }
    val horizontalPadding = dimensionResource(AppResources.DimenIds.logDialogHorizontalPadding)
    val verticalPadding = dimensionResource(AppResources.DimenIds.logDialogVerticalPadding)
    // Each action gets its own row height: the actions fill their height, which unbounded would take the dialog.
    val actionHeight = dimensionResource(AppResources.DimenIds.dialogActionHeight)
    // Dp.toSp divides by the density's fontScale, so the title draws at the dimension's dp size
    // whatever the user's font scale is.
    val titleFontSize = with(LocalDensity.current) {
        dimensionResource(AppResources.DimenIds.logDialogTitleTextSize).toSp()
    }
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        // Lets the rounded surface show instead of the platform dialog background.
        SideEffect {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Uses a plain Surface with a 20.dp rounded shape and 82% width, rather than the
        // SettingsCard used by the clear-cache dialog.
        Surface(
            modifier = Modifier.fillMaxWidth(fraction = 0.82f),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier
                    .padding(
                        horizontal = horizontalPadding,
                        vertical = verticalPadding,
                    ),
            ) {
                Text(
                    text = stringResource(id = AppResources.ResourceIds.logUploadDialogTitle),
                    style = MaterialTheme.typography.labelLarge,
                    fontSize = titleFontSize,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.clickable {
                        count += 1
                        if (count >= 20) {
                            count = 0
                            onUnlock()
                        }
                    },
                )
                // Both actions use the non-emphasized style and differ only by color, with confirm
                // in the primary color.
                SettingsDialogAction(
                    modifier = Modifier.fillMaxWidth().height(actionHeight),
                    title = stringResource(id = AppResources.ResourceIds.confirm),
                    color = MaterialTheme.colorScheme.primary,
                    emphasized = false,
                    onClick = onConfirm,
                )
                SettingsDialogAction(
                    modifier = Modifier.fillMaxWidth().height(actionHeight),
                    title = stringResource(id = AppResources.ResourceIds.cancel),
                    color = MaterialTheme.colorScheme.onSurface,
                    emphasized = false,
                    onClick = onDismiss,
                )
            }
        }
    }
}

/**
 * A borderless text button. It fills the parent's height, so callers must give it a bounded
 * height, as both dialogs do with actionHeight. With indication set to null there is no ripple or
 * press highlight. Role.Button still reports it as a button to accessibility services.
 */
@Composable
internal fun SettingsDialogAction(
    title: String,
    color: Color,
    emphasized: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            color = color,
            textAlign = TextAlign.Center,
            style = if (emphasized) {
                MaterialTheme.typography.labelLarge
            } else {
                MaterialTheme.typography.bodyLarge
            },
        )
    }
}
