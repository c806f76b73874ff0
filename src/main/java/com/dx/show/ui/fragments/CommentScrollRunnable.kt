/*
 * A Runnable that, when run, asks thirdList to scroll to and highlight the captured pending
 * target.
 */
package com.dx.show.ui.fragments

import android.view.View
import com.dx.show.app.core.util.CommentLoadAction.PendingScrollTarget
import com.dx.show.app.core.util.scrollAndHighlight

class CommentScrollRunnable(
    private val view: View,
    private val fragment: SocialDetailFragment,
    private val target: PendingScrollTarget,
) : Runnable {
    override fun run() {
        // The binding is read here rather than at construction, so it is the fragment's binding at
        // the moment the task executes.
        val binding = fragment.binding
        binding.thirdList.scrollAndHighlight(target)
    }
}
