/*
 * Lays out a full-screen container that draws the caller's content behind a three-tab bottom bar,
 * and reports back how many pixels that bar covers at the bottom. When liquid glass is on, the
 * content box is recorded into a layer backdrop, and the glass surface and nav bar sample it to
 * draw over the content. When it is off, plain colored boxes replace the glass and also fill the
 * inset strip. The first tab always shows as selected and does nothing on click. The other two
 * call the customer service or orders callbacks, throttled by one shared last-click timestamp.
 */
package flight

import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dx.show.app.data.model.LiquidGlassSettings
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import app.liquidglass.GlassDimens
import app.liquidglass.GlassEffects
import app.liquidglass.GlassNavBar
import app.liquidglass.GlassNavigationSurface
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.StringIds

/**
 * 生活面容器，负责子页面承载和生活底部导航。
 */
@Composable
fun LifePlaneScreen(
    bottomInset: Int,
    effects: GlassEffects,
    onCustomerService: () -> Unit,
    onOrders: () -> Unit,
    onBottomOverlap: (Int) -> Unit,
    liquidGlassEnabled: Boolean = LiquidGlassSettings.defaultEnabled,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // bottomInset arrives in pixels and is turned into dp so it can be added to the other dp sizes
    // below.
    val bottomInsetDp = with(density) { bottomInset.toDp() }
    // The backdrop exists only with liquid glass; a null value later selects the flat fallback
    // both for the content modifier and for the bar surface.
    val backdrop = if (liquidGlassEnabled) rememberLayerBackdrop {
        drawContent()
    } else {
        null
    }
    // With glass the bar floats tinySpacing above the inset; without glass it sits directly on the
    // inset.
    val bottomPadding = if (liquidGlassEnabled) GlassDimens.tinySpacing else 0.dp
    val containerColor = colorResource(ColorIds.navigationContainer)
    val selectedColor = colorResource(ColorIds.tabSelected)
    val unselectedColor = colorResource(ColorIds.tabUnselected)
    // The dimension resource is read in raw pixels and converted to sp through the current
    // density, so Text receives a sp size.
    val tabTextSize = with(density) {
        LocalResources.current.getDimension(DimenIds.tabTextSize).toSp()
    }
    // Paired with tabTitles by index, and the click handler routes by index as well, so reordering
    // these lists changes which callback each tab fires.
    val tabIcons = listOf(
        DrawableIds.lifeTabIcon,
        DrawableIds.customerServiceTabIcon,
        DrawableIds.ordersTabIcon
    )
    val tabTitles = listOf(
        StringIds.lifeTabTitle,
        StringIds.customerServiceTabTitle,
        StringIds.ordersTabTitle
    )
    // Shared by all tabs: the elapsedRealtime of the last accepted click in milliseconds, where 0
    // means no click has been accepted yet.
    var lastClickTime by remember { mutableLongStateOf(0L) }
    // Runs after each successful composition and reports bar height plus lift plus inset in
    // pixels; for example 64dp + 4dp + 24dp at density 2 reports 184.
    SideEffect {
        onBottomOverlap(
            with(density) {
                (GlassDimens.containerSize + bottomPadding + bottomInsetDp)
                    .roundToPx()
            }
        )
    }
    Box(
        modifier = Modifier.fillMaxSize()
            .background(colorResource(ColorIds.screenBackground))
    ) {
        // This is the content layer; with glass, layerBackdrop records it so the surfaces drawn
        // later in this Box can sample what lies beneath the bar.
        Box(
            modifier = Modifier.matchParentSize()
                .then(if (backdrop != null) Modifier.layerBackdrop(backdrop) else Modifier)
        ) {
            content()
        }
        // Without glass, this strip paints the inset area below the bar in the container color, so
        // the content does not show through there.
        if (!liquidGlassEnabled) {
            Box(
                modifier = Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(bottomInsetDp)
                    .background(containerColor)
            )
        }
        // This is the bar frame; it gets side margins only with glass, is lifted by the inset plus
        // bottomPadding, and carries a fixed test tag for lookup.
        Box(
            modifier = Modifier.align(Alignment.BottomCenter)
                .padding(
                    horizontal = if (liquidGlassEnabled) GlassDimens.smallSpacing else 0.dp
                )
                .padding(bottom = bottomInsetDp + bottomPadding)
                .fillMaxWidth().height(GlassDimens.containerSize)
                .testTag("plane_navigation")
        ) {
            if (backdrop != null) {
                GlassNavigationSurface(
                    backdrop = backdrop,
                    shape = RoundedCornerShape(GlassDimens.halfSize),
                    effects = effects,
                    color = containerColor,
                    modifier = Modifier.matchParentSize()
                )
                // Drawn after the surface so it layers on top; it takes its opacity and selection
                // strengths from effects, with the strengths converted to dp.
                GlassNavBar(
                    0f,
                    0.dp,
                    backdrop = backdrop,
                    tint = containerColor,
                    opacity = effects.opacity,
                    selectionBlurStrength = effects.selectionBlurStrength.dp,
                    selectionRefractionStrength = effects.selectionRefractionStrength.dp,
                    isSelected = true,
                    isEnabled = false,
                    itemCount = 3,
                    modifier = Modifier.matchParentSize()
                )
            } else {
                // This is the flat fallback: a container-colored fill of the whole frame.
                Box(
                    modifier = Modifier.matchParentSize()
                        .background(containerColor)
                )
            }
            // selectableGroup exposes the tabs to accessibility services as a single selection
            // set.
            Row(
                modifier = Modifier.fillMaxSize()
                    .selectableGroup(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                tabTitles.forEachIndexed { index, titleId ->
                    val selected = index == 0
                    val interactionSource =
                        remember { MutableInteractionSource() }
                    // The handler is cached per index and per callback pair, and it reads
                    // lastClickTime through the state delegate, so it sees the current value even
                    // though it is remembered.
                    val onTabClick =
                        remember(index, onCustomerService, onOrders) {
                            {
                                val currentClickTime =
                                    SystemClock.elapsedRealtime()
                                // Only tabs 1 and 2 pass, and only on the first click or at least
                                // 300 ms after the last accepted click; with last = 10000, a click
                                // at 10250 is ignored and one at 10300 is accepted. Ignored clicks
                                // leave the timestamp unchanged.
                                if (index != 0 &&
                                    (lastClickTime == 0L ||
                                        currentClickTime - lastClickTime >=
                                        300L)
                                ) {
                                    lastClickTime = currentClickTime
                                    // Index 1 opens customer service; any other accepted index,
                                    // which can only be 2 here, opens orders.
                                    when (index) {
                                        1 -> onCustomerService()
                                        else -> onOrders()
                                    }
                                }
                                // The explicit Unit fixes the lambda's result type, so remember
                                // yields a () -> Unit that fits onClick.
                                Unit
                            }
                        }
                    // Each tab takes an equal share of the width and the full height; indication
                    // null means no press ripple is drawn.
                    Column(
                        modifier = Modifier.weight(1f)
                            .fillMaxHeight()
                            .selectable(
                                selected = selected,
                                interactionSource = interactionSource,
                                indication = null,
                                role = Role.Tab,
                                onClick = onTabClick
                            ),
                        verticalArrangement = Arrangement.spacedBy(
                            dimensionResource(DimenIds.tabSpacing),
                            alignment = Alignment.CenterVertically
                        ),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // One color tints both the icon and the label, so they always match the
                        // tab's selection state.
                        val textColor = if (selected) {
                            selectedColor
                        } else {
                            unselectedColor
                        }
                        // The icon has no description of its own; the label below carries the
                        // tab's text.
                        Image(
                            painter = painterResource(tabIcons[index]),
                            contentDescription = null,
                            modifier = Modifier.size(
                                dimensionResource(DimenIds.tabIconSize)
                            ),
                            colorFilter = ColorFilter.tint(textColor)
                        )
                        // maxLines 1 keeps long titles to a single line inside the fixed-height
                        // bar.
                        Text(
                            text = stringResource(titleId),
                            color = textColor,
                            fontSize = tabTextSize,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}
