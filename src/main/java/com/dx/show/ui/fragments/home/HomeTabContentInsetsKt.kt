/*
 * Keeps home tab content below the enclosing HomeFragment's inset anchor view. On each pre-draw it
 * measures how far the anchor's bottom reaches below a target view and passes that figure to a
 * callback. applyContentTopMargin measures against the content's parent and writes the result as
 * the content's top margin. The pre-draw listener stays attached until the calling fragment's view
 * lifecycle is destroyed. Two smaller helpers pass insets events through and set the status bar
 * icon tone and divider.
 */
package com.dx.show.ui.fragments.home

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.resources.ResourceIds
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.ui.fragments.HomeFragment
import insets.WindowInsets

/**
 * The parent is measured rather than the content, because the content's top moves whenever its
 * margin changes, and each new margin would then shift the next measure.
 */
fun Fragment.applyContentTopMargin(contentView: View) {
    // With no View parent, nothing is observed and the margin keeps its current value.
    val container = contentView.parent as? View ?: return
    observeContentBottom(container) { bottom ->
        val margins = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Assigning layoutParams requests a new layout, so equal values are skipped to avoid a
        // layout pass on every draw.
        if (margins.topMargin != bottom) {
            margins.topMargin = bottom
            contentView.layoutParams = margins
        }
    }
}

// Reports how far the enclosing HomeFragment's anchor view reaches below the target's top edge, each time it changes.
fun Fragment.observeContentBottom(
    target: View,
    onBottomChanged: (Int) -> Unit,
) {
    // Walks up the parent fragments to the nearest HomeFragment. If there is none, or it has no
    // view or anchor, the function returns without registering anything.
    val homeFragment = generateSequence(parentFragment) { it.parentFragment }
        .filterIsInstance<HomeFragment>()
        .firstOrNull()
        ?: return
    val hostRoot = homeFragment.view ?: return
    val anchor = hostRoot.findViewById<View>(ResourceIds.insetAnchor) ?: return
    val anchorLocation = IntArray(2)
    val targetLocation = IntArray(2)
    // This starts as null so the first valid measure is always reported, even when it is 0.
    var lastBottom: Int? = null

    val listener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Measures only once both views are laid out, non-empty and not awaiting layout, so
            // positions from a half-done layout are never reported.
            if (anchor.isLaidOut && target.isLaidOut &&
                anchor.height > 0 && target.height > 0 &&
                !anchor.isLayoutRequested && !target.isLayoutRequested
            ) {
                anchor.getLocationInWindow(anchorLocation)
                target.getLocationInWindow(targetLocation)
                // For example, an anchor at window y 100 with height 60 and a target top at y 40
                // gives 100 + 60 - 40 = 120.
                val bottom = anchorLocation[1] + anchor.height - targetLocation[1]
                if (lastBottom != bottom) {
                    lastBottom = bottom
                    onBottomChanged(bottom)
                }
            }
            // Returning true lets the draw proceed.
            return true
        }
    }
    target.viewTreeObserver.addOnPreDrawListener(listener)
    // viewLifecycleOwner throws if the fragment has no view, so this must be called after the view
    // exists.
    viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            // A ViewTreeObserver that is no longer alive throws when used, so removal is skipped
            // in that case.
            if (target.viewTreeObserver.isAlive) {
                target.viewTreeObserver.removeOnPreDrawListener(listener)
            }
            owner.lifecycle.removeObserver(this)
        }
    })
}

/** A main tab's system-bar insets, each time they change while its view is started. */
fun BaseFragment<*, *>.observeMainTabInsets(onInsets: (WindowInsets) -> Unit) = collectEventFlow(onInsets)

/** A main tab's status bar: the page's own icon tone, and its divider under the bar shown or hidden. */
fun BaseFragment<*, *>.applyStatusBarStyle(showDivider: Boolean) {
    applyStatusBarStyle(getStatusBarStyle().darkIcons)
    view?.findViewById<View>(ResourceIds.dividerView)?.isVisible = showDivider
}
