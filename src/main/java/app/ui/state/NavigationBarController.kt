/*
 * Keeps navigation-bar styles keyed by owner and applies the most recent one to the activity
 * window. setStyle records and applies a style at once. removeOwner drops an owner and falls back
 * to the newest remaining style, or to the default provider when none remain. applyStyle writes
 * colour, icon appearance and contrast enforcement, and below API 36 it also drives ImmersionBar.
 */
package app.ui.state

import android.app.Activity
import android.graphics.Color
import android.os.Build
import androidx.core.view.WindowInsetsControllerCompat
import com.gyf.immersionbar.ImmersionBar
import java.util.LinkedHashMap

class NavigationBarController(
    private val activity: Activity,
    private val defaultStyleProvider: () -> NavigationBarStyle
) {

    /**
     * Insertion order is the stacking order, so the last entry is the style on top.
     */
    private val stylesByOwner = LinkedHashMap<Any, NavigationBarStyle>()
    private var currentStyle: NavigationBarStyle? = null

    fun setStyle(owner: Any, style: NavigationBarStyle) {
        // Removing before inserting moves an existing owner to the end, because re-putting an
        // existing key keeps its old position in a LinkedHashMap.
        stylesByOwner.remove(owner)
        stylesByOwner[owner] = style
        applyStyle(style)
    }

    private fun applyStyle(style: NavigationBarStyle) {
        val window = activity.window
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Contrast enforcement exists only from API 29, so older versions count it as matching.
        val contrastEnforcementMatches = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced == style.contrastEnforced
        } else {
            true
        }
        // The cached style alone is not enough to skip, because the window can be changed
        // elsewhere, so the live window values are checked too.
        if (currentStyle == style &&
            window.navigationBarColor == style.color &&
            insetsController.isAppearanceLightNavigationBars == style.darkIcons &&
            contrastEnforcementMatches
        ) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = style.contrastEnforced
        }
        window.navigationBarColor = style.color
        insetsController.isAppearanceLightNavigationBars = style.darkIcons
        if (Build.VERSION.SDK_INT < 36 /* BAKLAVA */) {
            val immersionBar = ImmersionBar.with(activity).navigationBarDarkIcon(style.darkIcons, 0.2f)
            if (style.color == Color.TRANSPARENT) {
                immersionBar.transparentNavigationBar()
            } else {
                immersionBar.navigationBarColorInt(style.color).fullScreen(false)
            }
            immersionBar.init()
        }
        currentStyle = style
    }

    fun reapplyLast() {
        // Example: owners A then B are set, and B is removed, so A's style is applied. With no
        // owners left, the default provider is used.
        val style = stylesByOwner.values.lastOrNull()
        applyStyle(style ?: defaultStyleProvider())
    }

    fun removeOwner(owner: Any) {
        // Unknown owners cause no reapply, so a duplicate remove has no effect.
        if (stylesByOwner.remove(owner) != null) {
            reapplyLast()
        }
    }

    companion object
}
