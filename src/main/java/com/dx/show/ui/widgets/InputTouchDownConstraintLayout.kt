/*
 * Wraps ConstraintLayout so a caller learns of every new gesture. On ACTION_DOWN the optional
 * onInputTouchDown callback runs before normal dispatch, so it fires whether or not a child
 * handles the touch. The dispatch result is left unchanged.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 基于 ConstraintLayout 的触摸分发封装，ACTION_DOWN 时回调 onInputTouchDown
 */
class InputTouchDownConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), TouchDownListener {

    override var onInputTouchDown: ((MotionEvent) -> Unit)? = null

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            onInputTouchDown?.invoke(event)
        }
        return super.dispatchTouchEvent(event)
    }
}
