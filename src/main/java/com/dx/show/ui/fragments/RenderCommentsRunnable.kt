/*
 * A Runnable that delivers a captured item list to the fragment's onLikedUsersChanged when it
 * runs.
 */
package com.dx.show.ui.fragments

import android.view.View

class RenderCommentsRunnable(
    private val view: View,
    private val fragment: SocialDetailFragment,
    private val items: List<Any>,
) : Runnable {
    override fun run() {
        fragment.onLikedUsersChanged(items)
    }
}
