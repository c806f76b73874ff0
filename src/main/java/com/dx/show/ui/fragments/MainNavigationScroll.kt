/*
 * Extension functions that report a fragment's scrolling to the nearest enclosing MainFragment.
 * bindPagerScrollCallbacks reports whether a ViewPager2 is mid-swipe. It recomputes this on each
 * pager scroll-state change and on view-lifecycle resume, reports false on pause, and unhooks
 * itself on destroy. attachNavigationScroll builds a MainNavigationScrollBinding, which hooks
 * itself into the same view lifecycle.
 */
package com.dx.show.ui.fragments

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout

fun Fragment.bindPagerScrollCallbacks(pager: ViewPager2) {
    val callback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            val fragment = this@bindPagerScrollCallbacks
            // Active only while this fragment is resumed and the pager is dragging or settling; a
            // swipe that ends in SCROLL_STATE_IDLE reports false.
            updateMainFragmentPager(fragment, pager, fragment.isResumed && state != ViewPager2.SCROLL_STATE_IDLE)
        }
    }
    pager.registerOnPageChangeCallback(callback)
    viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            // Reads the pager's current state, so a swipe already under way at resume is still
            // reported as active.
            updateMainFragmentPager(this@bindPagerScrollCallbacks, pager, pager.scrollState != ViewPager2.SCROLL_STATE_IDLE)
        }

        override fun onPause(owner: LifecycleOwner) {
            // A paused fragment always reports inactive, so MainFragment does not keep a pager
            // marked as scrolling.
            updateMainFragmentPager(this@bindPagerScrollCallbacks, pager, false)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            // Unregistering stops later pager events from reporting for a view lifecycle that has
            // ended; the observer then removes itself.
            pager.unregisterOnPageChangeCallback(callback)
            updateMainFragmentPager(this@bindPagerScrollCallbacks, pager, false)
            owner.lifecycle.removeObserver(this)
        }
    })
}

private fun updateMainFragmentPager(fragment: Fragment, pager: ViewPager2, active: Boolean) {
    // The walk starts at the parent, not this fragment, and the first MainFragment up the chain
    // wins; with none, the update is dropped.
    generateSequence<Fragment>(fragment.parentFragment) { it.parentFragment }
        .filterIsInstance<MainFragment>()
        .firstOrNull()
        ?.setPagerScrolling(pager, active)
}

/**
 * Only a RecyclerView or NestedScrollView gets scroll listeners; any other view gets only the
 * bottom-inset padding handling.
 */
fun Fragment.attachNavigationScroll(
    scrollView: View,
    anyDirection: Boolean = false,
    nestedScrollListener: NestedScrollView.OnScrollChangeListener? = null,
    refreshLayout: EmbeddedRefreshLoadLayout? = null,
    scrollListener: ((Int) -> Unit)? = null,
    onScrollEnd: (() -> Unit)? = null,
    onBottomOverlap: ((Int) -> Unit)? = null,
) {
    // The binding registers itself with the view lifecycle
    MainNavigationScrollBinding(
        fragment = this,
        scrollView = scrollView,
        anyDirection = anyDirection,
        nestedScrollListener = nestedScrollListener,
        refreshLoadLayout = refreshLayout,
        scrollListener = scrollListener,
        onScrollEnd = onScrollEnd,
        onBottomOverlap = onBottomOverlap,
    )
}
