/*
 * A RecyclerView that lets touches on its empty space pass through. When a gesture's ACTION_DOWN
 * lands on no child, the gesture is refused by returning false, so it is reported as unhandled.
 * Gestures that start on a child go through normal RecyclerView dispatch.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

@StabilityInferred(parameters = 0)
class SocialImageGridRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * True while the current gesture began away from every child. It is set on ACTION_DOWN and
     * cleared on UP or CANCEL.
     */
    private var interceptingTouch = false

    // A gesture that starts outside every child is not consumed, so it can reach the views behind.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                interceptingTouch = findChildViewUnder(event.x, event.y) == null
                if (interceptingTouch) {
                    return false
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_MOVE,
            -> {
                if (interceptingTouch) {
                    // Only UP and CANCEL end the gesture, so MOVE events keep being refused and
                    // the flag stays set until the gesture finishes.
                    if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                        interceptingTouch = false
                    }
                    return false
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }
}
