/*
 * Draws the home screen's bottom bar: a glass surface with a row of clickable text labels laid
 * over it. The extension reads the glass percentages, the second tab's label choice, the unread
 * count and the glass switch from MainNavigationUiState. It lays out five equal-weight cells: four
 * tabs, plus a "+" action inserted before the tab at index 2. Tab indices stay 0..3, so the "+"
 * cell never shifts the index sent to onTabChange.
 */
package app.liquidglass

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.dx.show.R
import com.kyant.backdrop.Backdrop
import kotlin.math.abs

/**
 * The app's bottom navigation on a liquid-glass surface: four tabs with the publish action in the
 * middle. [selectionPhase] is the (animated) selected tab; a tab's label is fully opaque when the
 * phase sits on it and fades with the distance.
 */
@Composable
fun MainNavigationUiState.mainBottomNavigation(
    selectionPhase: Float,
    contentAlpha: Float,
    bottomInset: Dp,
    backdrop: Backdrop,
    onTabChange: (Int) -> Unit,
    onActionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val effects = GlassEffects(
        glassBlurStrengthPercent,
        glassRefractionStrengthPercent,
        glassTransparencyPercent,
        glassSelectionBlurStrengthPercent,
        glassSelectionRefractionStrengthPercent,
    )
    val labels = listOf(
        R.string.main_nav_home,
        if (secondaryShowsShortDrama) R.string.main_nav_short_drama else R.string.main_nav_video,
        R.string.main_nav_messages,
        R.string.main_nav_mine,
    )
    Box(
        modifier = modifier
            .padding(bottom = bottomInset, start = GlassDimens.mediumSpacing, end = GlassDimens.mediumSpacing)
            .fillMaxWidth()
            .height(GlassDimens.containerSize),
    ) {
        // Drawn before the Row, so the labels sit above it; glassEnabled is passed as its visible
        // flag.
        GlassNavigationSurface(
            backdrop = backdrop,
            shape = RoundedCornerShape(GlassDimens.halfSize),
            effects = effects,
            color = MaterialTheme.colorScheme.surface,
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            visible = glassEnabled,
        )
        // contentAlpha fades every label and the "+" together, while the glass surface keeps its
        // own look.
        Row(
            modifier = Modifier.fillMaxWidth().fillMaxHeight().alpha(contentAlpha),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            labels.forEachIndexed { index, label ->
                if (index == 2) {
                    // The "+" is always at full emphasis and calls onActionClick, never
                    // onTabChange.
                    NavigationLabel("+", 1f, Modifier.weight(1f).clickable(onClick = onActionClick))
                }
                // Emphasis falls with distance from the phase and is floored at 0.45. Example:
                // phase 1.3 gives tab 1 an emphasis of 0.7, and tab 3 (1 - 1.7 = -0.7) is raised
                // to 0.45.
                val emphasis = (1f - abs(selectionPhase - index)).coerceIn(0.45f, 1f)
                // Index 2 is the messages tab, so only that label gets the unread count appended,
                // and only when the count is above zero.
                val text = stringResource(label) + if (index == 2 && unreadCount > 0) " $unreadCount" else ""
                NavigationLabel(text, emphasis, Modifier.weight(1f).clickable { onTabChange(index) })
            }
        }
    }
}

@Composable
private fun NavigationLabel(text: String, emphasis: Float, modifier: Modifier) {
    // fillMaxHeight makes each cell's click area span the full height of the bar.
    Box(modifier = modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
        Text(text = text, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.alpha(emphasis))
    }
}
