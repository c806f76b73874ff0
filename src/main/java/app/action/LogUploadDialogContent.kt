/*
 * Renders the body of a log-upload confirmation dialog: a centered message, a divider, and a row
 * with cancel and confirm buttons. The whole column doubles as a hidden tap counter: each tap on
 * it, with no press feedback, raises the caller-owned unlockCount, and reaching five calls
 * onUnlock once. Because the count lives in a MutableIntState passed in, it survives recomposition
 * and keeps its value across dialog openings for as long as the caller holds the same state.
 */
package app.action

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.background
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import app.resources.DimenIds
import app.resources.ResourceIds2

/**
 * 日志上传确认弹窗内容。
 */
class LogUploadDialogContent(
    private val onUnlock: () -> Unit,
    private val unlockCount: MutableIntState,
    private val textPadding: Dp,
    private val extraFontSize: TextUnit,
    private val dividerThickness: Dp,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
) {
    @Composable
    fun Content() {
        // The interaction source is remembered so one instance is kept across recompositions, and
        // indication = null removes any visual press feedback, which keeps the counter
        // unnoticeable.
        val source = remember { MutableInteractionSource() }
        val clickModifier = Modifier.clickable(
            interactionSource = source,
            indication = null
        ) {
            // 点击计数达到 5 次时触发解锁
            if (unlockCount.intValue < 5) {
                // Counting happens only while the value is below 5, so it stops at 5; e.g. a tap
                // at 4 makes it 5 and unlocks, and any later tap is ignored.
                unlockCount.intValue = unlockCount.intValue + 1
                // The check follows the increment, so onUnlock fires only on the step from 4 to 5;
                // a state already at 5 never fires it again.
                if (unlockCount.intValue == 5) {
                    onUnlock()
                }
            }
        }
        Column(
            modifier = clickModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val bodyLarge = MaterialTheme.typography.bodyLarge
            // Line height is the numeric bodyLarge size plus the numeric extraFontSize, taken as
            // sp; e.g. 16sp with 6 extra gives 22sp.
            Text(
                text = stringResource(ResourceIds2.logUploadDialogMessage),
                modifier = Modifier.fillMaxWidth().padding(textPadding),
                color = MaterialTheme.colorScheme.outline,
                textAlign = TextAlign.Center,
                lineHeight = (bodyLarge.fontSize.value + extraFontSize.value).sp,
                style = bodyLarge,
            )
            HorizontalDivider(
                thickness = dividerThickness,
                color = MaterialTheme.colorScheme.background
            )
            // Row height comes from a dimension resource rather than the constructor, so only the
            // divider thickness is set by the caller.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(DimenIds.dialogButtonRowHeight)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel uses the onSurface color here; confirm below is emphasized in the primary
                // color.
                SettingsDialogAction(
                    title = stringResource(ResourceIds2.dialogCancel),
                    color = MaterialTheme.colorScheme.onSurface,
                    emphasized = false,
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f)
                )
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(dividerThickness)
                        .background(MaterialTheme.colorScheme.background),
                )
                SettingsDialogAction(
                    title = stringResource(ResourceIds2.logUploadConfirm),
                    color = MaterialTheme.colorScheme.primary,
                    emphasized = true,
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
