/*
 * Compose building blocks for settings screens: a switch drawn on a canvas, a card container, a
 * primary button, plain and switch rows with optional dividers, and a top bar with a back button.
 * Sizes come from dimension resources and colors from MaterialTheme. Clicks go through
 * noRippleClickable, which removes the ripple and, when throttled, checks and updates the shared
 * ClickUtils.lastClickTime, so a throttled click anywhere suppresses other throttled clicks for
 * 500 ms. SettingsSwitchRow makes its whole row the toggle and draws ProjectSwitch as a
 * non-interactive picture with its semantics cleared, so accessibility services see a single
 * switch.
 */
package app.settings.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.logging.ClickUtils
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.StringIds

/**
 * Switch drawn on a Canvas whose thumb slides between two end positions as the animated progress
 * goes from 0 to 1. The iconHeight dimension sets the thumb diameter, and the value named
 * thumbSize sets the gap between the thumb and each end of the track. Example in px: width 40,
 * iconHeight 16, horizontalPadding 4 gives thumbRadius 8, minThumbX 4 + 8 = 12 and maxThumbX 40 -
 * 4 - 8 = 28. At progress 0.5 the thumb center is 12 + 16 * 0.5 = 20.
 */
@Composable
fun ProjectSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    clickable: Boolean = true
) {
    val width = dimensionResource(DimenIds.switchWidth)
    val height = dimensionResource(DimenIds.switchHeight)
    val contentPadding = dimensionResource(DimenIds.iconHeight)
    val thumbSize = dimensionResource(DimenIds.horizontalPadding)
    val trackColor = MaterialTheme.colorScheme.primary
    val uncheckedTrackColor = MaterialTheme.colorScheme.outlineVariant
    val thumbColor = MaterialTheme.colorScheme.surface
    // Both animations run over 180 ms. Their values are read inside the draw lambda, so each
    // animation frame redraws the canvas without recomposing the caller.
    val progress = animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = tween(180),
        label = "ProjectSwitchThumb"
    )
    val color = animateColorAsState(
        targetValue = if (checked) trackColor else uncheckedTrackColor,
        animationSpec = tween(180),
        label = "ProjectSwitchTrack"
    )
    // With clickable false the switch takes no input and onCheckedChange is never called, so an
    // enclosing element must handle toggling, as SettingsSwitchRow does.
    val baseModifier = if (clickable) {
        Modifier.noRippleToggleable(
            checked = checked,
            enabled = enabled,
            onCheckedChange = onCheckedChange
        )
    } else {
        Modifier
    }
    // The caller's modifier comes first, then the fixed size, then the toggle handling, so the
    // touch target matches the drawn switch size.
    Canvas(
        modifier = modifier.size(width, height).then(baseModifier)
    ) {
        // A corner radius of half the height gives the track fully rounded ends.
        val trackRadius = size.height / 2f
        val thumbRadius = contentPadding.toPx() / 2f
        val thumbDiameter = thumbSize.toPx()
        val minThumbX = thumbDiameter + thumbRadius
        val maxThumbX = size.width - thumbDiameter - thumbRadius
        val thumbX = minThumbX + (maxThumbX - minThumbX) * progress.value
        val thumbY = size.height / 2f

        drawRoundRect(
            color = color.value,
            cornerRadius = CornerRadius(trackRadius, trackRadius)
        )
        drawCircle(
            color = thumbColor,
            radius = thumbRadius,
            center = Offset(thumbX, thumbY)
        )
    }
}

/**
 * Rounded surface with the theme's medium shape; the content lambda runs in a Column, so its
 * children stack from the top-start corner.
 */
@Composable
fun SettingsCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content
        )
    }
}

/**
 * Pill-shaped button. Clipping comes before background and click handling, so both the fill and
 * the touch area follow the extraLarge shape. It uses the default throttling, so it shares the 500
 * ms window with other throttled clicks.
 */
@Composable
fun SettingsPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.extraLarge)
            .background(MaterialTheme.colorScheme.primary)
            .noRippleClickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .padding(vertical = dimensionResource(DimenIds.buttonVerticalPadding)),
        contentAlignment = Alignment.Center
    ) {
        // The label stays on one line and is cut with an ellipsis when it is too long.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelLarge,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Fixed-height row with a title, then an optional subtitle, optional trailing content and an
 * optional arrow, in that order, plus an optional divider below. showArrow defaults to whether
 * onClick is set. When onClick is null the row has no click handling, so enabled and throttled
 * have no effect.
 */
@Composable
fun SettingsRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onClick: (() -> Unit)? = null,
    showArrow: Boolean = onClick != null,
    showDivider: Boolean = true,
    enabled: Boolean = true,
    throttled: Boolean = true,
    trailing: (@Composable () -> Unit)? = null
) {
    val rowHeight = dimensionResource(DimenIds.rowHeight)
    val horizontalPadding = dimensionResource(DimenIds.rowHorizontalPadding)
    val subtitleEndPadding = dimensionResource(DimenIds.iconWidth)
    val arrowWidth = dimensionResource(DimenIds.iconWidth)
    val arrowHeight = dimensionResource(DimenIds.arrowHeight)
    val dividerThickness = dimensionResource(DimenIds.dividerThickness)
    Column(modifier = modifier) {
        // The click modifier comes before the padding, so the whole row width, padding included,
        // responds to taps.
        Row(
            modifier = (onClick?.let { clickHandler ->
                Modifier.noRippleClickable(
                    enabled = enabled,
                    throttled = throttled,
                    role = Role.Button,
                    onClick = clickHandler
                )
            } ?: Modifier)
                .fillMaxWidth()
                .height(rowHeight)
                .padding(horizontal = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all remaining space, which pushes the subtitle, trailing
            // content and arrow to the end of the row.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The subtitle gets end padding only when something follows it, so it never sits
            // directly against the arrow or trailing content.
            subtitle?.let {
                Text(
                    text = it,
                    modifier = if (showArrow || trailing != null) {
                        Modifier.padding(end = subtitleEndPadding)
                    } else {
                        Modifier
                    },
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Trailing content sits between the subtitle and the arrow, so a row can show both.
            trailing?.invoke()
            if (showArrow) {
                Image(
                    painter = painterResource(DrawableIds.arrowRight),
                    contentDescription = null,
                    modifier = Modifier.requiredSize(
                        width = arrowWidth,
                        height = arrowHeight
                    ),
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.outline)
                )
            }
        }
        // The divider is drawn in the theme's background color and spans the full width, unlike
        // the indented divider in SettingsSwitchRow.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = dividerThickness,
                color = MaterialTheme.colorScheme.background
            )
        }
    }
}

/**
 * Unlike SettingsRow, the caller's modifier goes on the inner Row, not the outer Column, so it
 * also sizes the touch area but not the divider.
 */
@Composable
fun SettingsSwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    showDivider: Boolean = true,
    dividerStartPadding: Dp = 0.dp,
    enabled: Boolean = true
) {
    val rowHeight = dimensionResource(DimenIds.rowHeight)
    val horizontalPadding = dimensionResource(DimenIds.rowHorizontalPadding)
    val dividerThickness = dimensionResource(DimenIds.dividerThickness)
    Column {
        // The row itself is the toggle, with Role.Switch and merged descendant semantics, so a tap
        // anywhere calls onCheckedChange with the flipped value. Toggle handling comes before the
        // padding, so the padded edges are tappable too. Toggle taps are not throttled.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .height(rowHeight)
                .noRippleToggleable(
                    checked = checked,
                    enabled = enabled,
                    onCheckedChange = onCheckedChange
                )
                .semantics(mergeDescendants = true) {}
                .padding(horizontal = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The switch only mirrors checked. Its semantics are cleared and it is not clickable,
            // so its empty callback is never called and no second switch node reaches
            // accessibility services.
            ProjectSwitch(
                checked = checked,
                onCheckedChange = {},
                modifier = Modifier.clearAndSetSemantics { },
                clickable = false
            )
        }
        // dividerStartPadding indents the divider from the start edge, for example to line up with
        // the title text.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = dividerStartPadding),
                thickness = dividerThickness,
                color = MaterialTheme.colorScheme.background
            )
        }
    }
}

/**
 * Back button, centered title and an invisible spacer. The spacer has the same size as the back
 * button, so the title stays centered across the whole bar width.
 */
@Composable
fun SettingsTopBar(
    title: String,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(DimenIds.horizontalPadding)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The back button uses the default throttling, so a quick second tap within 500 ms of any
        // throttled click is ignored.
        Box(
            modifier = Modifier
                .requiredSize(
                    width = dimensionResource(DimenIds.topBarButtonSize),
                    height = dimensionResource(DimenIds.topBarButtonSize)
                )
                .noRippleClickable(
                    role = Role.Button,
                    onClick = onBackClick
                ),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(DrawableIds.back),
                contentDescription = stringResource(StringIds.back),
                modifier = Modifier.requiredSize(
                    width = dimensionResource(DimenIds.iconWidth),
                    height = dimensionResource(DimenIds.iconHeight)
                ),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onBackground)
            )
        }
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .height(dimensionResource(DimenIds.topBarTitleHeight))
                .wrapContentHeight(Alignment.CenterVertically),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(
            modifier = Modifier.requiredSize(
                width = dimensionResource(DimenIds.topBarButtonSize),
                height = dimensionResource(DimenIds.topBarButtonSize)
            )
        )
    }
}

/**
 * Click modifier without a ripple. composed gives each use its own remembered interaction source
 * and handler.
 */
fun Modifier.noRippleClickable(
    enabled: Boolean = true,
    throttled: Boolean = true,
    role: Role? = null,
    onClick: () -> Unit
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    // The handler is rebuilt whenever throttled or onClick changes, so a new lambda instance
    // passed each recomposition also rebuilds it.
    val clickHandler: () -> Unit = remember(throttled, onClick) {
        {
            if (!throttled) {
                onClick()
            } else {
                // Drops clicks that come within 500 ms of the last accepted throttled click.
                val currentTime = System.currentTimeMillis()
                // A value of 0 means no throttled click has been accepted yet. Example: last
                // accepted at 1000, a click at 1400 is dropped (400 < 500), and a click at 1500 is
                // accepted and becomes the new mark. Unthrottled clicks never update the mark.
                if (ClickUtils.lastClickTime == 0L || currentTime - ClickUtils.lastClickTime >= 500L) {
                    ClickUtils.lastClickTime = currentTime
                    onClick()
                }
            }
        }
    }
    // indication = null removes the visual press feedback. With enabled false, clicks are ignored
    // entirely.
    clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = role,
        onClick = clickHandler
    )
}

/**
 * Toggle modifier without a ripple, announced as a switch. toggleable passes the negation of
 * checked to onCheckedChange, so the caller stores that value and passes it back as checked on the
 * next composition.
 */
private fun Modifier.noRippleToggleable(
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    toggleable(
        value = checked,
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = Role.Switch,
        onValueChange = onCheckedChange
    )
}
