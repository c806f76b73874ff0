/*
 * Hosts a three-page history pager under a custom tab header with a back button. setupPager wires
 * the adapter, page callback and tab clicks, and initViews then starts toast-event collection and
 * the insets listener. initData builds a HomeTabPageInitialization whose onInitialized callback
 * refreshes the data of whichever page is current. Selecting a page restyles the tabs, forwards
 * the stored bottom inset to the newly shown child and rechecks initialization once the pager is
 * idle.
 */
package com.dx.show.ui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import app.callback.NavBarInsetCallback
import app.logging.setDebouncedClickListener
import app.resources.ColorIds
import com.dx.show.app.adapter.MineHistoryPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineHistoryViewModel
import com.dx.show.databinding.FragmentMineHistoryBinding
import com.dx.show.ui.fragments.home.HomeTabPageInitialization
import com.dx.show.ui.widgets.notifyRefreshLayouts
import insets.WindowInsets as SystemBarInsets
import kotlinx.coroutines.launch

class MineHistoryFragment : BaseFragment<MineHistoryViewModel, FragmentMineHistoryBinding>() {
    companion object

    /**
     * The header's own top padding, captured once in initViews so each inset update is applied
     * against the layout's value.
     */
    private var paddingTop = 0
    /**
     * Holds the bottom system-bar inset despite its name; scheduleFragmentRefresh forwards it to
     * the visible page.
     */
    private var insetTop = 0
    /**
     * Null before initData and after onDestroyView, so refreshTabInitialization does nothing
     * outside that window.
     */
    private var tabInitialization: HomeTabPageInitialization? = null
    private lateinit var pagerAdapter: MineHistoryPagerAdapter
    /**
     * Stays false, so shouldAutoShowTeenMode returns false.
     */
    private var isRefreshEnabled = false
    private val isOptionEnabled = true

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            // The check runs once the pager settles, not on every step of a drag.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                refreshTabInitialization()
            }
        }

        override fun onPageSelected(position: Int) {
            updateTabIndicators(position)
            scheduleFragmentRefresh(position)
            // If selection happens while the pager is already idle, no later idle transition may
            // arrive, so the check runs here.
            if (requireBinding().viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                refreshTabInitialization()
            }
        }
    }

    private fun scheduleFragmentRefresh(
        position: Int = requireBinding().viewPager.currentItem
    ) {
        // Posted so the lookup runs after the pager has had a chance to attach the selected page's
        // fragment.
        requireBinding().viewPager.post {
            // FragmentStateAdapter tags its pages as "f" + item id
            val fragment = childFragmentManager.findFragmentByTag("f$position") as? NavBarInsetCallback
            // Null when no page has that tag or it is not a NavBarInsetCallback, in which case
            // nothing is sent.
            fragment?.onNavigationBarBottomChanged(insetTop)
        }
    }

    private fun setupInsetsListener() {
        // Each inset event stores the bottom inset, re-pads the header with the top inset and
        // forwards the bottom value to the current page.
        collectEventFlow { insets ->
            insetTop = insets.bottom
            val layoutHeader = requireBinding().constraintLayout
            applyHeaderPadding(layoutHeader, paddingTop, insets.top)
            scheduleFragmentRefresh()
        }
    }

    private fun startHistoryStateCollection() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Collection runs only while the view is at least STARTED and restarts when it
                // returns, so toasts are not shown while the fragment is stopped.
                viewModel.events.collect(HistoryEventCollector)
            }
        }
    }

    private fun styleTab(textView: TextView, indicatorView: View, isActive: Boolean) {
        textView.setTypeface(null, if (isActive) Typeface.BOLD else Typeface.NORMAL)
        textView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isActive) ColorIds.tabTextSelected else ColorIds.tabTextNormal
            )
        )
        // INVISIBLE rather than GONE keeps the indicator's space, so the tab's layout does not
        // shift.
        indicatorView.visibility = if (isActive) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Positions 0 to 2 activate exactly one tab; any other position leaves all three inactive.
     */
    private fun updateTabIndicators(position: Int) {
        styleTab(requireBinding().firstTextView, requireBinding().firstView, position == 0)
        styleTab(requireBinding().secondTextView, requireBinding().secondView, position == 1)
        styleTab(requireBinding().thirdTextView, requireBinding().thirdView, position == 2)
    }


    override fun initViews(savedInstanceState: Bundle?) {
        paddingTop = requireBinding().constraintLayout.paddingTop
        setupPager()
        startHistoryStateCollection()
        setupInsetsListener()
    }

    override fun initData() {
        val pager = requireBinding().viewPager
        // currentPage finds the visible child by the adapter's item id for the current position.
        tabInitialization = HomeTabPageInitialization(
            host = this,
            pager = pager,
            currentPage = {
                childFragmentManager.findFragmentByTag("f${pagerAdapter.getItemId(pager.currentItem)}")
            },
            onInitialized = ::requestCurrentTabHistoryLoad
        )
        // One immediate check covers the page shown at startup.
        refreshTabInitialization()
    }

    override fun isLazyLoadEnabled(): Boolean = isOptionEnabled

    override fun onDestroyView() {
        tabInitialization = null
        // The callback reads this fragment's binding, so it must not outlive the view.
        requireBinding().viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
    }

    private fun setupPager() {
        pagerAdapter = MineHistoryPagerAdapter(this)
        val pager = requireBinding().viewPager
        pager.adapter = pagerAdapter
        pager.registerOnPageChangeCallback(pageChangeCallback)
        pager.offscreenPageLimit = 1
        requireBinding().gestureLayout.attachViewPager(pager)

        requireBinding().firstLayout.setDebouncedClickListener {
            navigateUp()
        }
        requireBinding().firstRelativeLayout.setDebouncedClickListener {
            selectTab(0)
        }
        requireBinding().secondRelativeLayout.setDebouncedClickListener {
            selectTab(1)
        }
        requireBinding().thirdRelativeLayout.setDebouncedClickListener {
            selectTab(2)
        }

        // Matches the header to the pager's current item before any selection callback has fired.
        updateTabIndicators(pager.currentItem)
    }

    override fun shouldAutoShowTeenMode(): Boolean = isRefreshEnabled

    private fun refreshTabInitialization() {
        tabInitialization?.requestCheck()
    }

    private fun requestCurrentTabHistoryLoad() {
        // Positions 0, 1 and 2 refresh video, dynamic and drama history; any other index requests
        // nothing.
        when (requireBinding().viewPager.currentItem) {
            0 -> viewModel.refreshVideo()
            1 -> viewModel.refreshDynamic()
            2 -> viewModel.refreshDrama()
        }
    }

    private fun selectTab(targetIndex: Int) {
        val pager = requireBinding().viewPager
        // Out-of-range indices and taps on the tab already shown are ignored, e.g. tapping tab 1
        // while on page 1.
        if (targetIndex !in 0 until pagerAdapter.itemCount || pager.currentItem == targetIndex) return
        notifyRefreshLayouts(pager)
        // Jumps without smooth scrolling; onPageSelected then restyles the tabs and forwards the
        // inset.
        pager.setCurrentItem(targetIndex, false)
    }

}
