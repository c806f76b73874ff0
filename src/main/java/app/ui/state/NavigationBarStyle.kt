/*
 * Immutable navigation-bar appearance that the controller compares by value to skip redundant
 * window updates.
 */
package app.ui.state

import android.graphics.Color
import androidx.annotation.ColorInt

data class NavigationBarStyle(
    @ColorInt val color: Int,
    val darkIcons: Boolean,
    val contrastEnforced: Boolean = false
) {
    companion object {
        /**
         * Builds a transparent bar with contrast enforcement left off; the icons are dark unless
         * told otherwise.
         */
        fun create(darkIcons: Boolean = true): NavigationBarStyle {
            return NavigationBarStyle(
                color = Color.TRANSPARENT,
                darkIcons = darkIcons
            )
        }
    }
}
