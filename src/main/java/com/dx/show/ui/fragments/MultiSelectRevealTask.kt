/*
 * When run, slides the view up into place and fades it in, unless the adapter has left
 * multi-select mode by then.
 */
package com.dx.show.ui.fragments

import android.view.View
import android.view.animation.DecelerateInterpolator

class MultiSelectRevealTask(
    private val view: View,
    private val fragment: ConversationMessageFragment
) : java.lang.Runnable {
    override fun run() {
        val adapter = fragment.conversationMessageAdapter
        if (!adapter.isMultiSelectMode) return
        // The view starts one full height below its resting place, e.g. 120 px down for a 120 px
        // view, and rises to 0 over 180 ms.
        view.translationY = view.height.toFloat()
        view.animate()
            .translationY(0f)
            .alpha(1f)
            .setDuration(180L)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

}
