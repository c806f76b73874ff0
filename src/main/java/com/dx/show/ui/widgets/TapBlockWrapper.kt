/*
 * Wraps a view in StatusBarTapBlockLayout only when a pager is involved. containsPager searches
 * the view subtree depth-first for a ViewPager or ViewPager2.
 */
package com.dx.show.ui.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

fun View.wrapForTapBlock(hasComposePager: Boolean): View {
    if (!hasComposePager && !containsPager()) return this
    val wrapper = StatusBarTapBlockLayout(context)
    // The wrapper takes the view's layout params; this view must have no parent yet, since addView
    // throws otherwise.
    layoutParams?.let { wrapper.layoutParams = it }
    wrapper.addView(this, FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ))
    return wrapper
}

fun View.containsPager(): Boolean {
    if (this is ViewPager) return true
    if (this is ViewPager2) return true
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            if (getChildAt(i).containsPager()) return true
        }
    }
    return false
}
