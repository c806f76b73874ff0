/*
 * FrameLayout that hands every enabled and pressed change to an AlphaFeedback helper, which
 * changes the view's transparency as allowed by the two flags below.
 */
package com.dx.show.core.widget.alpha

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.feedback.AlphaFeedback

public open class UIAlphaFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lazily created on first access, so a layout whose flags and states are never touched never
     * builds the helper.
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
     * super runs first so the pressed state is recorded before the helper reacts.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        mAlphaViewHelper.applyPressed(this, pressed)
    }
}
