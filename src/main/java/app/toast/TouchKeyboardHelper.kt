/*
 * Keyboard helpers. hideKeyboard works by clearing focus from the focused view in this hierarchy.
 * observeTouchForKeyboard hides the keyboard once a drag on the layout moves past the touch slop.
 * Down coordinates and a tracking flag live in the closure, so the keyboard is hidden at most once
 * per gesture. A new DOWN starts the next gesture.
 */
package app.toast

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.view.SoftwareKeyboardControllerCompat
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout
import kotlin.math.abs

fun View.hideKeyboard() {
    // Does nothing when no view in this hierarchy has focus.
    val focusedView = findFocus() ?: return
    val root = focusedView.rootView as? ViewGroup
    val oldDescendantFocusability = root?.descendantFocusability

    // Blocking descendant focus while focus is cleared stops the framework from handing focus
    // straight to another view; the old mode is restored after.
    root?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    focusedView.clearFocus()
    if (oldDescendantFocusability != null) {
        root?.descendantFocusability = oldDescendantFocusability
    }

    SoftwareKeyboardControllerCompat(focusedView).hide()
}

fun EmbeddedRefreshLoadLayout.observeTouchForKeyboard(inputView: View) {
    val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    var isTracking = false
    var downX = 0f
    var downY = 0f

    setOnTouchEventObserved { event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                isTracking = true
            }

            MotionEvent.ACTION_MOVE -> {
                // With a slop of 8 px, a move of 9 px on either axis hides the keyboard. Clearing
                // the flag then stops later MOVE events from hiding it again.
                if (
                    isTracking &&
                    (
                        abs(event.rawX - downX) > touchSlop ||
                            abs(event.rawY - downY) > touchSlop
                        )
                ) {
                    isTracking = false
                    inputView.hideKeyboard()
                }
            }

            // UP and CANCEL end tracking, so moves without a new DOWN are ignored.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> isTracking = false
        }
    }
}

/** [hideKeyboard] for callers that pass the view. */
object TouchKeyboardHelper {
    fun hideKeyboard(view: View) = view.hideKeyboard()
}
