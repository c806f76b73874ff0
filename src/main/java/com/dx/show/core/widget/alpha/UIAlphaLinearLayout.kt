/*
 * LinearLayout variant of the alpha views: enabled and pressed changes go to an AlphaFeedback
 * helper, which applies the transparency for that state.
 */
package com.dx.show.core.widget.alpha

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.ui.feedback.AlphaFeedback

public open class UIAlphaLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Not built until one of the setters or state overrides first touches it.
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

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mAlphaViewHelper.applyEnabled(this, enabled)
    }

    /**
     * The pressed value reaches the helper after the base view has stored it, on each press and on
     * each release.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        mAlphaViewHelper.applyPressed(this, pressed)
    }
}
