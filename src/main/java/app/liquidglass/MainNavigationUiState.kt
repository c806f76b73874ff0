/*
 * Immutable snapshot of the main navigation screen's state; data class equality lets unchanged
 * copies compare equal.
 */
package app.liquidglass

import com.dx.show.app.data.model.LiquidGlassSettings

data class MainNavigationUiState(
    val selectedTab: Int = 0,
    val secondaryShowsShortDrama: Boolean = true,
    val homeMode: HomeNavigationMode = HomeNavigationMode.NORMAL,
    val homePlaybackFraction: Float = 1f,
    val unreadCount: Int = 0,
    val glassVisible: Boolean = false,
    val glassEnabled: Boolean = LiquidGlassSettings.defaultEnabled,
    val glassBlurStrengthPercent: Int = 20,
    val glassRefractionStrengthPercent: Int = 150,
    val glassTransparencyPercent: Int = 70,
    val glassSelectionBlurStrengthPercent: Int = 35,
    val glassSelectionRefractionStrengthPercent: Int = 115,
    val isPlaying: Boolean = false
)
