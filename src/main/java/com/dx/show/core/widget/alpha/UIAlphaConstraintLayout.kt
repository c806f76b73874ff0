/*
 * Wraps ConstraintLayout so each enabled or pressed change is passed to one AlphaFeedback helper,
 * which adjusts the layout's transparency according to the two flags set through the public
 * setters.
 */
package com.dx.show.core.widget.alpha

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.feedback.AlphaFeedback

/**
 * 按下或禁用时通过 AlphaFeedback 改变透明度的 ConstraintLayout
 */
public open class UIAlphaConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Built on first use by any of the four methods below, then shared by them for this view's
     * lifetime.
     */
    private val mAlphaViewHelper by lazy { AlphaFeedback(this) }

    /**
     * 禁用时是否改变透明度
     */
    open fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        mAlphaViewHelper.setChangeAlphaWhenDisabled(changeAlphaWhenDisable)
    }

    /**
     * 按下时是否改变透明度
     */
    open fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        mAlphaViewHelper.setChangeAlphaWhenPressed(changeAlphaWhenPress)
    }

    /**
     * The framework state changes first, then the helper gets the same value.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mAlphaViewHelper.applyEnabled(this, enabled)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        mAlphaViewHelper.applyPressed(this, pressed)
    }
}
