/*
 * Text view that keeps its transparency in step with its enabled and pressed states through an
 * AlphaFeedback helper, configured by the two flags below.
 */
package com.dx.show.core.widget.alpha

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.ui.feedback.AlphaFeedback

public open class UIAlphaTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Created once, lazily, the first time any method here needs it.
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
     * super.setEnabled comes first, so the helper is called only after the view itself is enabled
     * or disabled.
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
