/*
 * Accumulates user scroll distance and shows the glass panel once it reaches 96px while the
 * position is more than 24px down; coming back within 24px of the top hides it and clears the
 * count.
 */
package app.ui.common

import kotlin.math.abs

/**
 * 根据滚动距离决定是否显示玻璃面板的状态。
 */
class GlassPanelState(
    initialGlassVisible: Boolean,
    initialDistance: Float,
) {
    var glassVisible: Boolean = initialGlassVisible
        private set

    var distance: Float = initialDistance
        private set

    fun updateDistance(dy: Float, pos: Float, userAction: Boolean, anyDirection: Boolean): Boolean {
        if (pos <= 0) {
            reset()
        } else if (glassVisible && pos <= GLASS_PANEL_MAX_POSITION_PX) {
            reset()
        } else if (userAction) {
            // Upward scrolls subtract unless anyDirection is set, with a floor at 0, so 90
            // followed by dy -120 gives 0.
            distance = (distance + if (anyDirection) abs(dy) else dy).coerceAtLeast(0f)
            if (distance >= GLASS_PANEL_REVEAL_DISTANCE && pos > GLASS_PANEL_MAX_POSITION_PX) {
                glassVisible = true
            }
        }
        return glassVisible
    }

    fun reset() {
        distance = 0f
        glassVisible = false
    }

    companion object {
        private const val GLASS_PANEL_MAX_POSITION_PX = 24f
        private const val GLASS_PANEL_REVEAL_DISTANCE = 96f
    }
}
