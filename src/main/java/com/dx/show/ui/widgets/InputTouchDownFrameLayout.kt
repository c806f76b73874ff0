/*
 * Wraps FrameLayout so that each ACTION_DOWN first goes to the optional onInputTouchDown callback
 * and then to normal dispatch. The callback cannot consume the event, and children still receive
 * it as usual.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * 基于 FrameLayout 的触摸分发封装，ACTION_DOWN 时回调 onInputTouchDown
 */
class InputTouchDownFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TouchDownListener {

    override var onInputTouchDown: ((MotionEvent) -> Unit)? = null

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            onInputTouchDown?.invoke(event)
        }
        return super.dispatchTouchEvent(event)
    }
}
