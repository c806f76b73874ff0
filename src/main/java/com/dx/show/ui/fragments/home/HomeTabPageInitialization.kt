/*
 * Decides when the current ViewPager2 page of a host fragment has settled. It then refreshes that
 * page if it is Refreshable and calls onInitialized, once per page view. Layout changes of the
 * pager or of page views, page resumes and host resumes all call requestCheck, which reposts
 * initializeRunnable on the host view. initialize waits for a pre-draw, checks that the host and
 * page are ready, records the page as pending and posts commitRunnable. commitRunnable checks
 * everything again before committing. Pausing drops pending work, and destroying also detaches
 * every listener.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import app.homefeed.Refreshable
import app.ui.common.isInsideScrollingPager

/**
 * The host's view must already exist, because requireView and viewLifecycleOwner are read during
 * construction.
 */
class HomeTabPageInitialization(
    private val host: Fragment,
    private val pager: ViewPager2,
    private val currentPage: () -> Fragment?,
    private val onInitialized: () -> Unit,
) : DefaultLifecycleObserver {

    private val hostView = host.requireView()
    private val viewLifecycleOwner = host.viewLifecycleOwner
    private val initializeRunnable = Runnable { initialize() }
    /**
     * The pending pair is taken and cleared first, so a stale pair can never commit twice. Every
     * condition is checked again, since any of them may change between posting and running.
     */
    private val commitRunnable = Runnable {
        val fragment = pendingFragment
        val view = pendingView
        pendingFragment = null
        pendingView = null
        if (fragment == null || view == null || !isReadyToCommit() || currentPage() !== fragment ||
            fragment.view !== view || view === committedView ||
            !fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        ) {
            return@Runnable
        }
        // The page has not settled yet, so this schedules a new check instead of committing a
        // half-laid-out view.
        if (view.isLayoutRequested || view.width <= 0 || view.height <= 0) {
            requestCheck()
            return@Runnable
        }
        if (fragment is Refreshable) {
            fragment.refresh()
        }
        // Later checks skip the remembered view, so refresh and onInitialized run once per view. A
        // new view for the same fragment counts again.
        committedView = view
        onInitialized()
    }
    private var preDrawListener: OneShotPreDrawListener? = null
    private var pendingFragment: Fragment? = null
    private var pendingView: View? = null
    private var committedView: View? = null
    /**
     * The set makes sure each view receives the layout listener only once.
     */
    private val observedViews = linkedSetOf<View>()

    private val pageLifecycle = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            addObservedView(v)
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            // Detaches the listener so a destroyed page view is not kept in the set.
            f.view?.let {
                it.removeOnLayoutChangeListener(layoutListener)
                observedViews.remove(it)
            }
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            requestCheck()
        }
    }

    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        requestCheck()
    }

    init {
        // Passing false limits the callbacks to direct child fragments, not nested ones.
        host.childFragmentManager.registerFragmentLifecycleCallbacks(pageLifecycle, false)
        // Pages whose views existed before registration never get onFragmentViewCreated, so they
        // are added here.
        host.childFragmentManager.fragments.forEach { it.view?.let(::addObservedView) }
        pager.addOnLayoutChangeListener(layoutListener)
        viewLifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        requestCheck()
    }

    override fun onPause(owner: LifecycleOwner) {
        hostView.removeCallbacks(initializeRunnable)
        hostView.removeCallbacks(commitRunnable)
        pendingFragment = null
        pendingView = null
        preDrawListener?.removeListener()
        preDrawListener = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Reuses the pause cleanup, then detaches everything that init attached.
        onPause(owner)
        pager.removeOnLayoutChangeListener(layoutListener)
        observedViews.forEach { it.removeOnLayoutChangeListener(layoutListener) }
        observedViews.clear()
        committedView = null
        host.childFragmentManager.unregisterFragmentLifecycleCallbacks(pageLifecycle)
        owner.lifecycle.removeObserver(this)
    }

    // Waits for the next draw (at once with no layout pending), then schedules the commit once the current page is laid out and resumed.
    private fun initialize() {
        // A non-null preDrawListener means a wait is already armed, so a second one is not added.
        if (!isReadyToCommit() || preDrawListener != null) {
            return
        }
        preDrawListener = OneShotPreDrawListener.add(hostView, Runnable {
            // The one-shot listener has removed itself by now, and clearing the field lets a new
            // wait be armed.
            preDrawListener = null
            if (!isReadyToCommit() || hostView.width <= 0 || hostView.height <= 0 ||
                pager.width <= 0 || pager.height <= 0
            ) {
                return@Runnable
            }
            val fragment = currentPage() ?: return@Runnable
            val view = fragment.view ?: return@Runnable
            if (view === committedView ||
                !fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
                view.width <= 0 || view.height <= 0 || view.isLayoutRequested
            ) {
                return@Runnable
            }
            pendingFragment = fragment
            pendingView = view
            // The commit is posted rather than run here, so it happens after this draw pass and
            // gets its own re-check.
            hostView.post(commitRunnable)
        })
        // With no layout pending, no draw may come (nothing else is invalid), so the check runs now.
        if (!hostView.isLayoutRequested) preDrawListener?.onPreDraw()
    }

    /**
     * True only when the host's view is resumed, the pager is idle and the host is not inside a
     * scrolling pager.
     */
    private fun isReadyToCommit(): Boolean =
        viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            pager.scrollState == ViewPager2.SCROLL_STATE_IDLE &&
            !hostView.isInsideScrollingPager()

    /**
     * Removing both runnables before posting one merges many triggers within a frame into a single
     * check. It also replaces any queued commit with a fresh check.
     */
    fun requestCheck() {
        hostView.removeCallbacks(initializeRunnable)
        hostView.removeCallbacks(commitRunnable)
        hostView.post(initializeRunnable)
    }

    private fun addObservedView(view: View) {
        // add returns false for a view already present, which prevents double registration.
        if (observedViews.add(view)) {
            view.addOnLayoutChangeListener(layoutListener)
        }
    }
}
