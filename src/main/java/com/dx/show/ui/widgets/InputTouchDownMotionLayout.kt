/*
 * Wraps MotionLayout so that each ACTION_DOWN first calls the optional onInputTouchDown callback
 * and is then dispatched normally. This way the callback fires whether a child or the layout's own
 * transition handling goes on to take the gesture.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * 基于 MotionLayout 的触摸分发封装，ACTION_DOWN 时回调 onInputTouchDown
 */
class InputTouchDownMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr), TouchDownListener {

    override var onInputTouchDown: ((MotionEvent) -> Unit)? = null

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            onInputTouchDown?.invoke(event)
        }
        return super.dispatchTouchEvent(event)
    }
}
