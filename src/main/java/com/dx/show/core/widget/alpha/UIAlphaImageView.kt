/*
 * Image view that reports enabled and pressed changes to an AlphaFeedback helper so its
 * transparency follows those states, subject to the two switches set here.
 */
package com.dx.show.core.widget.alpha

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.ui.feedback.AlphaFeedback

public open class UIAlphaImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * One helper per view, created on its first use and reused by all four methods.
     */
    private val mAlphaViewHelper by lazy {
        AlphaFeedback(this)
    }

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
     * The base class handles enabling before the helper is passed the new value.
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
