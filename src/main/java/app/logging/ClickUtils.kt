/*
 * Drops clicks that come too soon after the last accepted one. The extension wraps the action in a
 * click listener, and both view-first overloads forward to it. Every debounced view shares the
 * single lastClickTime timestamp.
 */
package app.logging

import android.view.View

object ClickUtils {
    var lastClickTime = 0L

    fun View.setDebouncedClickListener(interval: Long = 500L, action: (View) -> Unit) {
        setOnClickListener { view ->
            val currentTime = System.currentTimeMillis()
            // The first click always passes. With interval 500 and the last accepted click at
            // 1000, a click at 1400 is dropped and one at 1500 runs, because dropped clicks leave
            // the timestamp unchanged.
            if (lastClickTime == 0L || currentTime - lastClickTime >= interval) {
                lastClickTime = currentTime
                action(view)
            }
        }
    }

    /** The same listener, for callers that pass the view. */
    @JvmName("setDebouncedClickListenerOn")
    fun setDebouncedClickListener(view: View, interval: Long = 500L, action: (View) -> Unit) {
        view.setDebouncedClickListener(interval, action)
    }
}

/** [ClickUtils]' debounced click listener as a top-level extension. */
fun View.setDebouncedClickListener(interval: Long = 500L, action: (View) -> Unit) =
    ClickUtils.setDebouncedClickListener(this, interval, action)

@JvmName("setDebouncedClickListenerOn")
fun setDebouncedClickListener(view: View, interval: Long = 500L, action: (View) -> Unit) =
    ClickUtils.setDebouncedClickListener(view, interval, action)
