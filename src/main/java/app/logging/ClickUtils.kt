package app.logging

import android.view.View

object ClickUtils {
    /**
     * Shared by every view using this listener, so a click on one view blocks clicks on all others
     * for interval ms.
     */
    private var lastClickTime = 0L

    fun View.setDebouncedClickListener(interval: Long = 500L, action: (View) -> Unit) {
        setOnClickListener { view ->
            val currentTime = System.currentTimeMillis()
            if (lastClickTime == 0L || currentTime - lastClickTime >= interval) {
                lastClickTime = currentTime
                action(view)
            }
        }
    }
}
