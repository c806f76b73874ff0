/*
 * Dims a view through its alpha while it is pressed or disabled, holding the view only weakly.
 * Callers pass the view whose state changed into applyPressed or applyEnabled, and that view may
 * be the target or another one. Once the target has been collected, both calls do nothing. Two
 * toggles decide whether each state changes alpha.
 */
package app.ui.feedback

import android.view.View
import java.lang.ref.WeakReference

class AlphaFeedback(
    target: View,
    private var mPressedAlpha: Float = 0.5F,
    private var mDisabledAlpha: Float = 0.5F
) {
    private var changeAlphaWhenPressed = true
    private var changeAlphaWhenDisabled = true
    private val normalAlpha = 1.0F
    private val targetRef = WeakReference(target)

    /**
     * Theme attributes override the constructor alphas unless they resolve to 0.
     */
    init {
        // Theme attributes override the constructor alphas unless they resolve to 0.
        AttrValues.getFloat(target.context, AlphaAttrs.pressedAlpha).takeIf { it != 0.0F }?.let { mPressedAlpha = it }
        AttrValues.getFloat(target.context, AlphaAttrs.disabledAlpha).takeIf { it != 0.0F }?.let { mDisabledAlpha = it }
    }

    fun setChangeAlphaWhenPressed(changeAlphaWhenPress: Boolean) {
        changeAlphaWhenPressed = changeAlphaWhenPress
    }

    fun setChangeAlphaWhenDisabled(changeAlphaWhenDisable: Boolean) {
        changeAlphaWhenDisabled = changeAlphaWhenDisable
        // Reapplies at once, so turning disabled dimming off restores full alpha on a view that is
        // already disabled.
        targetRef.get()?.let { applyEnabled(it, it.isEnabled) }
    }

    fun applyEnabled(current: View, enabled: Boolean) {
        val target = targetRef.get() ?: return
        val alpha = if (changeAlphaWhenDisabled) {
            if (enabled) normalAlpha else mDisabledAlpha
        } else {
            normalAlpha
        }
        // When another view reports the change, its enabled state is copied onto the target; the
        // target's own report leaves that flag alone.
        if (current !== target && target.isEnabled != enabled) {
            target.isEnabled = enabled
        }
        target.alpha = alpha
    }

    fun applyPressed(current: View, pressed: Boolean) {
        val target = targetRef.get() ?: return
        if (current.isEnabled) {
            // Dimming needs the reporting view to be clickable and pressed; otherwise alpha
            // returns to 1.
            target.alpha = if (changeAlphaWhenPressed && pressed && current.isClickable) mPressedAlpha else normalAlpha
        } else if (changeAlphaWhenDisabled) {
            target.alpha = mDisabledAlpha
        }
    }
}
