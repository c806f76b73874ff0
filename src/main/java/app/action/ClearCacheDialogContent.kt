/*
 * Renders the body of a cache-clearing confirmation dialog inside a caller's Column: a centered
 * title, a centered message, a thin divider, then a row holding two equal-width buttons split by a
 * vertical rule. All spacing and both callbacks are fixed at construction, so one instance carries
 * one layout and one pair of actions. Content is an extension on ColumnScope, so it can only be
 * called from within a Column, whose arrangement stacks these pieces in the order written.
 */
package app.action

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import app.resources.ResourceIds2

/**
 * 清除缓存确认弹窗内容。
 */
class ClearCacheDialogContent(
    private val firstTop: Dp,
    private val secondTop: Dp,
    private val secondBottom: Dp,
    private val dividerThickness: Dp,
    private val rowHeight: Dp,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
) {
    /**
     * The title, message, divider and button row are emitted directly into the caller's Column
     * rather than into a Column of their own, so the caller's padding and width apply to them.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = stringResource(ResourceIds2.clearCacheDialogTitle),
            modifier = Modifier.fillMaxWidth().padding(top = firstTop),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = stringResource(ResourceIds2.clearCacheDialogMessage),
            modifier = Modifier.fillMaxWidth().padding(top = secondTop, bottom = secondBottom),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        HorizontalDivider(
            thickness = dividerThickness,
            color = MaterialTheme.colorScheme.background,
        )
        // The fixed row height gives the vertical rule's fillMaxHeight a bound to fill; without it
        // the rule would have no definite height.
        Row(
            modifier = Modifier.fillMaxWidth().height(rowHeight),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight 1f, so they split the width left after the rule equally;
            // e.g. a 300dp row with a 1dp rule gives each 149.5dp.
            SettingsDialogAction(
                title = stringResource(ResourceIds2.dialogCancel),
                color = MaterialTheme.colorScheme.outline,
                emphasized = false,
                onClick = onDismiss,
                modifier = Modifier.weight(1f)
            )
            // The rule reuses dividerThickness and the background color so it matches the
            // horizontal divider above it.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(dividerThickness)
                    .background(MaterialTheme.colorScheme.background),
            )
            // The confirm action is emphasized and in the primary color, while cancel stays plain
            // in the outline color.
            SettingsDialogAction(
                title = stringResource(ResourceIds2.clearCacheConfirm),
                color = MaterialTheme.colorScheme.primary,
                emphasized = true,
                onClick = onConfirm,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
