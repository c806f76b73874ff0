/*
 * Builds a Compose settings screen for tuning the liquid-glass navigation effect. It has a master
 * switch, three sliders for bar blur, refraction and transparency, two sliders for the selection
 * indicator's blur and refraction, a reset row and a live preview. The screen keeps none of these
 * values itself: each slider sends a rounded integer out through its callback and shows whatever
 * value the caller passes back in, so the caller must recompose it with the new value before a
 * thumb visibly moves. Each slider is enabled by the glass switch and, for blur and refraction, by
 * the device SDK level. GlassNavigationPreview draws a fixed scene under the real bottom
 * navigation, so every change shows at once.
 */
package app.action

import android.os.Build
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.resources.AppResources
import app.settings.ui.SettingsCard
import app.settings.ui.SettingsRow
import app.settings.ui.SettingsSwitchRow
import app.settings.ui.SettingsTopBar
import app.liquidglass.MainNavigationUiState
import app.liquidglass.mainBottomNavigation
import com.dx.show.app.data.model.LiquidGlassSettings
import com.kyant.backdrop.backdrops.emptyBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import kotlin.math.roundToInt

/**
 * Every tuning value comes from the caller, and each change goes back out through its matching
 * callback. The selection values, the switch and their callbacks have defaults. A caller that
 * keeps the default no-op callbacks gets selection sliders that report to nobody and stay at 35
 * and 115.
 */
@Composable
internal fun DeveloperSettingsScreen(
    glassBlurStrength: Int,
    glassRefractionStrength: Int,
    glassTransparency: Int,
    onBack: () -> Unit,
    onBlurStrengthChange: (Int) -> Unit,
    onRefractionStrengthChange: (Int) -> Unit,
    onTransparencyChange: (Int) -> Unit,
    selectionBlurStrength: Int = 35,
    selectionRefractionStrength: Int = 115,
    onSelectionBlurStrengthChange: (Int) -> Unit = {},
    onSelectionRefractionStrengthChange: (Int) -> Unit = {},
    glassEnabled: Boolean = LiquidGlassSettings.defaultEnabled,
    onGlassEnabledChange: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val contentPadding = dimensionResource(AppResources.DimenIds.dimenLowerM)
    val rowSpacing = dimensionResource(AppResources.DimenIds.dimenLowerG)
    val sdkInt = Build.VERSION.SDK_INT
    val blurTitle = stringResource(AppResources.ResourceIds.resourceLowerD4)
    val refractionTitle = stringResource(AppResources.ResourceIds.resourceUpperV3)
    val transparencyTitle = stringResource(AppResources.ResourceIds.resourceLowerF4)
    val onSurface = MaterialTheme.colorScheme.onSurface
    val primary = MaterialTheme.colorScheme.primary
    val outline = MaterialTheme.colorScheme.outline
    // Reset is offered only while glass is on and at least one of the five values differs from 20,
    // 150, 70, 35 or 115. For example, blur 20, refraction 150, transparency 70 and selection
    // 35/115 give false, so the reset row is disabled. These numbers must stay equal to the ones
    // in resetGlassTuning below, or the row would stay enabled right after a reset.
    val canReset = glassEnabled &&
        (glassBlurStrength != 20 ||
            glassRefractionStrength != 150 ||
            glassTransparency != 70 ||
            selectionBlurStrength != 35 ||
            selectionRefractionStrength != 115)
    // 将所有玻璃参数恢复为默认值
    val resetGlassTuning = {
        onBlurStrengthChange(20)
        onRefractionStrengthChange(150)
        onTransparencyChange(70)
        onSelectionBlurStrengthChange(35)
        onSelectionRefractionStrengthChange(115)
    }

    // The top bar stays fixed in this outer column, and only the cards below it scroll.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        SettingsTopBar(
            title = stringResource(AppResources.ResourceIds.resourceLowerJ4),
            onBackClick = onBack,
        )
        // weight(1f) gives this column the height left over after the top bar, and verticalScroll
        // lets the three cards scroll inside that space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            SettingsCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = contentPadding, vertical = rowSpacing),
            ) {
                // The master switch. Turning it off disables every slider and the reset row
                // through glassEnabled, and it also removes the preview's layer backdrop.
                SettingsSwitchRow(
                    title = stringResource(AppResources.ResourceIds.resourceUpperQ3),
                    checked = glassEnabled,
                    onCheckedChange = onGlassEnabledChange,
                    modifier = Modifier.testTag("developer_glass_enabled"),
                    showDivider = false,
                )
                Text(
                    text = stringResource(AppResources.ResourceIds.resourceUpperR3),
                    modifier = Modifier.padding(
                        start = contentPadding,
                        end = contentPadding,
                        bottom = rowSpacing,
                    ),
                    color = outline,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The tuning card holds all five sliders, their hints, the SDK notice and the reset
            // row.
            SettingsCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = contentPadding, vertical = rowSpacing),
            ) {
                Column(
                    modifier = Modifier.padding(contentPadding),
                    verticalArrangement = Arrangement.spacedBy(rowSpacing),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = blurTitle,
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = rowSpacing),
                            color = onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Shows the current value through the same formatted string resource that
                        // every slider uses, so the label follows the caller's value rather than
                        // the thumb.
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceUpperT3, glassBlurStrength),
                            color = primary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // The range 0 to 200 with 39 steps gives 41 stops spaced 5 apart (0, 5, …
                    // 200). The snapped float is rounded to an Int before it reaches the callback.
                    // Blur can only be used from Android S (API 31) and only while glass is on.
                    Slider(
                        value = glassBlurStrength.toFloat(),
                        onValueChange = { value -> onBlurStrengthChange(value.roundToInt()) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("developer_glass_strength")
                            .semantics(mergeDescendants = false) {
                                // Gives the slider the title text as its accessibility
                                // description, because the visible title is a separate Text node.
                                contentDescription = blurTitle
                            },
                        enabled = glassEnabled && sdkInt >= Build.VERSION_CODES.S,
                        valueRange = 0f..200f,
                        steps = 39,
                    )
                    // Labels for the low and high ends of the range. The same two strings are used
                    // under every 0–200 slider.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceLowerC4),
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceLowerE4),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Text(
                        text = stringResource(AppResources.ResourceIds.resourceUpperP3),
                        color = outline,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.background,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = refractionTitle,
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = rowSpacing),
                            color = onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceUpperT3, glassRefractionStrength),
                            color = primary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Uses the same 0–200 range and 5-point stops as blur, but needs TIRAMISU (API
                    // 33) instead of S.
                    Slider(
                        value = glassRefractionStrength.toFloat(),
                        onValueChange = { value -> onRefractionStrengthChange(value.roundToInt()) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("developer_glass_refraction")
                            .semantics(mergeDescendants = false) {
                                contentDescription = refractionTitle
                            },
                        enabled = glassEnabled && sdkInt >= Build.VERSION_CODES.TIRAMISU,
                        valueRange = 0f..200f,
                        steps = 39,
                    )
                    // End labels for the refraction range, the same strings as under the blur
                    // slider.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceLowerC4),
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceLowerE4),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Text(
                        text = stringResource(AppResources.ResourceIds.resourceUpperW3),
                        color = outline,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.background,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = transparencyTitle,
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = rowSpacing),
                            color = onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceUpperT3, glassTransparency),
                            color = primary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Transparency runs from 0 to 100 with no steps, so the slider moves smoothly
                    // and only the rounding makes the value whole. For example, 70.4 becomes 70
                    // and 70.6 becomes 71. One drag can call the callback many times with the same
                    // Int.
                    Slider(
                        value = glassTransparency.toFloat(),
                        onValueChange = { value -> onTransparencyChange(value.roundToInt()) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("developer_glass_transparency")
                            .semantics(mergeDescendants = false) {
                                contentDescription = transparencyTitle
                            },
                        enabled = glassEnabled,
                        valueRange = 0f..100f,
                    )
                    // This slider uses its own pair of end labels, different from the 0–200
                    // sliders.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceUpperS3),
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            text = stringResource(AppResources.ResourceIds.resourceLowerH4),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Text(
                        text = stringResource(AppResources.ResourceIds.resourceLowerG4),
                        color = outline,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.background,
                    )
                    // Selection blur follows the same rule as bar blur: glass on and API 31 or
                    // higher.
                    SelectionGlassControl(
                        title = stringResource(AppResources.ResourceIds.resourceUpperY3),
                        subtitle = stringResource(AppResources.ResourceIds.resourceUpperZ3),
                        value = selectionBlurStrength,
                        enabled = glassEnabled && sdkInt >= Build.VERSION_CODES.S,
                        testTag = "developer_glass_selection_blur",
                        onValueChange = onSelectionBlurStrengthChange,
                    )
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.background,
                    )
                    // Selection refraction follows the same rule as bar refraction: glass on and
                    // API 33 or higher.
                    SelectionGlassControl(
                        title = stringResource(AppResources.ResourceIds.resourceLowerA4),
                        subtitle = stringResource(AppResources.ResourceIds.resourceLowerB4),
                        value = selectionRefractionStrength,
                        enabled = glassEnabled && sdkInt >= Build.VERSION_CODES.TIRAMISU,
                        testTag = "developer_glass_selection_refraction",
                        onValueChange = onSelectionRefractionStrengthChange,
                    )
                    // The notice appears only when glass is on but refraction sliders are
                    // disabled. API 31 and 32 get one message, and anything lower gets another,
                    // because blur is also unavailable there.
                    if (glassEnabled && sdkInt < Build.VERSION_CODES.TIRAMISU) {
                        val refractionUnavailableText = stringResource(
                            if (sdkInt >= Build.VERSION_CODES.S) {
                                AppResources.ResourceIds.resourceUpperO3
                            } else {
                                AppResources.ResourceIds.resourceLowerI4
                            },
                        )
                        Text(
                            text = refractionUnavailableText,
                            color = outline,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The reset row sits in the card but outside the padded column, so it spans the
                // card's full width. Clicking it calls all five callbacks with their default
                // values.
                SettingsRow(
                    title = stringResource(AppResources.ResourceIds.resourceUpperX3),
                    onClick = resetGlassTuning,
                    showDivider = false,
                    showArrow = false,
                    enabled = canReset,
                )
            }
            // The preview card has no vertical padding, unlike the two cards above.
            SettingsCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = contentPadding),
            ) {
                Text(
                    text = stringResource(AppResources.ResourceIds.resourceUpperU3),
                    modifier = Modifier.padding(contentPadding),
                    color = onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The preview receives the same values the sliders show, so it redraws with each
                // callback round trip.
                GlassNavigationPreview(
                    blurStrength = glassBlurStrength,
                    refractionStrength = glassRefractionStrength,
                    transparencyPercent = glassTransparency,
                    selectionBlurStrength = selectionBlurStrength,
                    selectionRefractionStrength = selectionRefractionStrength,
                    glassEnabled = glassEnabled,
                )
            }
        }
    }
}

/**
 * Lays out one selection slider block: a title with its value, the slider, end labels and a hint.
 * It emits these directly, without a container of its own, so the caller's Column and its
 * spacedBy(rowSpacing) set the gaps between them. The title padding is a fixed 8.dp rather than
 * the screen's dimension resource.
 */
@Composable
private fun SelectionGlassControl(
    title: String,
    subtitle: String,
    value: Int,
    enabled: Boolean,
    testTag: String,
    onValueChange: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) lets a long title wrap, so it does not push the value label out of the row.
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = stringResource(AppResources.ResourceIds.resourceUpperT3, value),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Uses the same 0–200 range and 39 steps as the bar sliders, so selection values also move in
    // steps of 5.
    Slider(
        value = value.toFloat(),
        onValueChange = { glassValue -> onValueChange(glassValue.roundToInt()) },
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testTag)
            .semantics(mergeDescendants = false) {
                contentDescription = title
            },
        enabled = enabled,
        valueRange = 0f..200f,
        steps = 39,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = stringResource(AppResources.ResourceIds.resourceLowerC4),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = stringResource(AppResources.ResourceIds.resourceLowerE4),
            style = MaterialTheme.typography.bodySmall,
        )
    }
    Text(
        text = subtitle,
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.bodySmall,
    )
}

// 预览使用与真实底部导航相同的玻璃组件。
@Composable
private fun GlassNavigationPreview(
    blurStrength: Int,
    refractionStrength: Int,
    transparencyPercent: Int,
    selectionBlurStrength: Int,
    selectionRefractionStrength: Int,
    glassEnabled: Boolean,
) {
    val colorScheme = MaterialTheme.colorScheme
    val previewDescription = stringResource(AppResources.ResourceIds.resourceUpperU3)
    // A layer backdrop exists only while glass is on. When it is off, the Canvas below draws with
    // no backdrop layer, and the navigation gets emptyBackdrop instead.
    val backdrop = if (glassEnabled) rememberLayerBackdrop() else null
    // The tab picked in the preview stays local to it. rememberSaveable keeps it through
    // configuration changes, and it never affects the real navigation.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // Animates from the old tab index to the new one over 300 ms. A move from tab 0 to tab 2
    // therefore passes through fractional phases such as 0.5 and 1.0, which the navigation uses to
    // place the selection indicator between tabs.
    val selectionPhase by animateFloatAsState(
        targetValue = selectedTab.toFloat(),
        animationSpec = tween(
            durationMillis = 300,
        ),
        label = "glassPreviewSelection",
    )
    // The state is rebuilt on every recomposition from the parameters and the local tab, so slider
    // changes reach the navigation without being stored anywhere else.
    val previewState = MainNavigationUiState(
        selectedTab = selectedTab,
        glassEnabled = glassEnabled,
        glassBlurStrengthPercent = blurStrength,
        glassRefractionStrengthPercent = refractionStrength,
        glassTransparencyPercent = transparencyPercent,
        glassSelectionBlurStrengthPercent = selectionBlurStrength,
        glassSelectionRefractionStrengthPercent = selectionRefractionStrength,
    )

    // The preview has a fixed height of 180.dp and one content description for the whole area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .semantics(mergeDescendants = false) {
                contentDescription = previewDescription
            },
    ) {
        // The scene is recorded into the layer backdrop when one exists, which gives the glass bar
        // drawn above it something to blur and refract.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (backdrop != null) {
                        Modifier.layerBackdrop(backdrop)
                    } else {
                        Modifier
                    },
                ),
        ) {
            // A solid fill covers the whole area first, so the circles and bars are drawn on top
            // of it.
            drawRect(color = colorScheme.primaryContainer)
            // Centres are set as fractions of the canvas. On a 300 px wide canvas, this circle
            // sits at x = 48 px, with its centre at 66% of the height.
            drawCircle(
                color = colorScheme.secondary,
                radius = 70.dp.toPx(),
                center = Offset(size.width * 0.16f, size.height * 0.66f),
            )
            drawCircle(
                color = colorScheme.tertiary,
                radius = 55.dp.toPx(),
                center = Offset(size.width * 0.87f, size.height * 0.65f),
            )
            // Five thin bars start at 34% of the width and step 5% apart, at 0.34, 0.39, 0.44,
            // 0.49 and 0.54 of the width. Each is 6.dp wide and inset 16.dp from both the top and
            // the bottom.
            repeat(5) { index ->
                drawRoundRect(
                    color = colorScheme.surface.copy(alpha = 0.85f),
                    topLeft = Offset(size.width * (0.34f + index * 0.05f), 16.dp.toPx()),
                    size = Size(6.dp.toPx(), size.height - 32.dp.toPx()),
                    cornerRadius = CornerRadius(3.dp.toPx(), 3.dp.toPx()),
                )
            }
        }
        // The navigation is drawn after the Canvas in the same Box, so it lies on top of the
        // scene. It sits 22.dp above the bottom with a zero inset, tapping a tab changes only
        // selectedTab, and the action button does nothing here.
        previewState.mainBottomNavigation(
            selectionPhase = selectionPhase,
            // 预览使用真实主导航组件，但不模拟切换中的内容透明度。
            contentAlpha = 1f,
            bottomInset = 0.dp,
            backdrop = backdrop ?: emptyBackdrop(),
            onTabChange = { index -> selectedTab = index },
            onActionClick = {},
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 22.dp),
        )
    }
}
