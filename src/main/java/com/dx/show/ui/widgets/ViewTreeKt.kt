package com.dx.show.ui.widgets

import android.view.View
import android.view.ViewGroup

/** 遍历 View 树，通知其中所有的 [EmbeddedRefreshLoadLayout]。 */
fun View.notifyRefreshLayouts() {
    if (this is EmbeddedRefreshLoadLayout) onTreeNotified()
    // Depth-first; children of a notified layout are visited too.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).notifyRefreshLayouts()
}

/** [View.notifyRefreshLayouts] for callers that pass the view. */
@JvmName("notifyRefreshLayoutsIn")
fun notifyRefreshLayouts(view: View) = view.notifyRefreshLayouts()
