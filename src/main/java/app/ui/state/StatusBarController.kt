/*
 * Keeps status-bar icon styles keyed by owner and applies the newest one. The call order and the
 * owner stacking are the same as in the navigation-bar controller. Only icon darkness is set here.
 * Below API 36, ImmersionBar also makes the status bar transparent.
 */
package app.ui.state

import android.app.Activity
import android.os.Build
import androidx.core.view.WindowInsetsControllerCompat
import com.gyf.immersionbar.ImmersionBar
import java.util.LinkedHashMap

class StatusBarController(
    private val activity: Activity,
    private val defaultStyleProvider: () -> StatusBarIconStyle
) {

    private val stylesByOwner = LinkedHashMap<Any, StatusBarIconStyle>()
    private var currentStyle: StatusBarIconStyle? = null

    fun setStyle(owner: Any, style: StatusBarIconStyle) {
        // Remove-then-put moves a re-setting owner to the end of the map, so its style becomes the
        // one reapplyLast picks.
        stylesByOwner.remove(owner)
        stylesByOwner[owner] = style
        applyStyle(style)
    }

    private fun applyStyle(style: StatusBarIconStyle) {
        val insetsController = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        // Skips work only when both the cached style and the window's current icon appearance
        // already match.
        if (currentStyle == style && insetsController.isAppearanceLightStatusBars == style.darkIcons) {
            return
        }
        insetsController.isAppearanceLightStatusBars = style.darkIcons
        // Below API 36 the status bar is also set transparent with dark font through ImmersionBar.
        if (Build.VERSION.SDK_INT < 36 /* BAKLAVA */) {
            ImmersionBar.with(activity)
                .transparentStatusBar()
                .statusBarDarkFont(style.darkIcons, 0.2f)
                .init()
        }
        currentStyle = style
    }

    fun reapplyLast() {
        val style = stylesByOwner.values.lastOrNull()
        applyStyle(style ?: defaultStyleProvider())
    }

    fun removeOwner(owner: Any) {
        if (stylesByOwner.remove(owner) != null) {
            reapplyLast()
        }
    }

    companion object
}
