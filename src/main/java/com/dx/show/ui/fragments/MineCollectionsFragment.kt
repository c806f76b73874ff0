/*
 * Shows a back button, three tabs and a ViewPager2, keeping the tab styling, the selected page and
 * child-page refreshes in step. initViews wires the tabs and adapter first, then toast events from
 * the view model, then insets, which pad the header and pass the bottom inset to the visible page.
 * Child pages are found by their "f" + position tag and reached only through NavBarInsetListener.
 * A page change restyles the tabs at once, and when scrolling settles a delayed job asks the
 * current page to reset.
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
import app.callback.NavBarInsetListener
import app.logging.ClickUtils
import app.resources.ColorIds
import app.toast.ToastHelper
import com.dx.show.app.adapter.MineCollectionsPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineCollectionsViewModel
import com.dx.show.databinding.FragmentMineCollectionsBinding
import com.dx.show.ui.widgets.scaleTouchSlop
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MineCollectionsFragment :
    BaseFragment<MineCollectionsViewModel, FragmentMineCollectionsBinding>() {

    override fun isLazyLoadEnabled(): Boolean = true

    /**
     * The header's top padding from the layout, read once so each inset update adds to this base
     * value.
     */
    private var headerPaddingTop: Int = 0
    /**
     * Holds the bottom value of the latest inset emission; this is what notifyChildPage passes to
     * the visible page.
     */
    private var statusBarInset = 0
    /**
     * At most one pending refresh: scheduleRefresh cancels the previous job before starting a new
     * one, and onDestroyView cancels it too.
     */
    var reloadJob: Job? = null
    lateinit var pagerAdapter: MineCollectionsPagerAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        // Read before observeInsets starts, so the base is the layout value and not padding that
        // already includes an inset.
        headerPaddingTop = binding.headerLayout.paddingTop
        setupTabs()
        observeEvents()
        observeInsets()
    }

    override fun initData() {
        // The current page may not be attached yet here, so refreshCurrentPage may fall back to
        // its posted retry.
        refreshCurrentPage()
    }

    private fun observeInsets() {
        collectEventFlow {
            statusBarInset = it.bottom
            applyHeaderPadding(binding.headerLayout, headerPaddingTop, it.top)
            notifyChildPage()
        }
    }

    /**
     * Posting delays the tag lookup until the pager has laid out, so a page that was just selected
     * can be found; pages that are missing or do not implement the listener are skipped.
     */
    private fun notifyChildPage(position: Int = binding.viewPager.currentItem) {
        binding.viewPager.post {
            // ViewPager2's FragmentStateAdapter tags its pages as "f" + item id.
            val fragment =
                childFragmentManager.findFragmentByTag("f$position") as? NavBarInsetListener
            fragment?.onNavigationBarBottomChanged(statusBarInset)
        }
    }

    override fun onDestroyView() {
        // A delayed refresh must not run against a destroyed view, so it is cancelled before super
        // tears the view down.
        reloadJob?.cancel()
        reloadJob = null
        binding.viewPager.unregisterOnPageChangeCallback(tabPageChangeCallback)
        super.onDestroyView()
    }

    private val tabPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateTabIndicators(position)
            notifyChildPage(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // For example, after a swipe to page 1, onPageSelected(1) restyles the tabs at
                // once; 80 ms after the pager goes idle, page 1 gets onInsetsReset. Another idle
                // state within those 80 ms restarts the wait.
                scheduleRefresh(delayMillis = 80L)
            }
        }
    }

    private fun setupTabs() {
        pagerAdapter = MineCollectionsPagerAdapter(this)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.registerOnPageChangeCallback(tabPageChangeCallback)
        // Keeps one page on each side of the current one alive, so nearby tabs often already have
        // a fragment to look up.
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.scaleTouchSlop()

        ClickUtils.setDebouncedClickListener(binding.firstRelativeLayout) {
            // Tapping the tab that is already selected does nothing, so no animation or callback
            // runs.
            if (binding.viewPager.currentItem != 0) {
                binding.viewPager.setCurrentItem(0, true)
            }
        }

        ClickUtils.setDebouncedClickListener(binding.secondRelativeLayout) {
            if (binding.viewPager.currentItem != 1) {
                binding.viewPager.setCurrentItem(1, true)
            }
        }

        ClickUtils.setDebouncedClickListener(binding.thirdRelativeLayout) {
            if (binding.viewPager.currentItem != 2) {
                binding.viewPager.setCurrentItem(2, true)
            }
        }

        ClickUtils.setDebouncedClickListener(binding.firstLayout) {
            navigateUp()
        }

        // Styles the tabs for the starting page right away instead of waiting for a page callback.
        updateTabIndicators(binding.viewPager.currentItem)
    }

    private fun observeEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiEvents
                    .collect { event ->
                        when (event) {
                            is MineCollectionsViewModel.UiEvent.Toast -> {
                                ToastHelper.showToast(event.message, event.type)
                            }
                        }
                    }
            }
        }
    }

    private fun refreshCurrentPage() {
        val currentItem = binding.viewPager.currentItem
        val fragment =
            childFragmentManager.findFragmentByTag("f$currentItem") as? NavBarInsetListener
        if (fragment != null) {
            fragment.onInsetsReset()
            return
        }

        // The page may not be attached yet; try again once the pager has laid out.
        binding.viewPager.post {
            val deferredFragment =
                childFragmentManager.findFragmentByTag("f$currentItem") as? NavBarInsetListener
            deferredFragment?.onInsetsReset()
        }
    }

    private fun scheduleRefresh(delayMillis: Long) {
        reloadJob?.cancel()
        reloadJob = viewLifecycleOwner.lifecycleScope.launch {
            if (delayMillis > 0L) delay(delayMillis)
            // The view may be gone by the time the delay ends, and refreshCurrentPage reads the
            // binding.
            if (view == null) return@launch
            refreshCurrentPage()
        }
    }

    /**
     * A position outside 0 to 2 leaves all three tabs unselected.
     */
    private fun updateTabIndicators(position: Int) {
        updateTabStyle(binding.firstTextView, binding.firstView, position == 0)
        updateTabStyle(binding.secondTextView, binding.secondView, position == 1)
        updateTabStyle(binding.thirdTextView, binding.thirdView, position == 2)
    }

    private fun updateTabStyle(textView: TextView, indicator: View, selected: Boolean) {
        textView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        textView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (selected) ColorIds.tabTextSelected else ColorIds.tabTextNormal
            )
        )
        // INVISIBLE keeps the indicator's space, so the tab layout does not shift when the
        // selection changes.
        indicator.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    override fun shouldAutoShowTeenMode(): Boolean = false

    companion object
}
