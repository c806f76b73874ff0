/*
 * Displays the watch history as a two-column grid of live items, using the history ViewModel
 * shared from the parent fragment, and opens the live room when any item is tapped. Item sizing
 * and the first submission of items are posted to the RecyclerView so that they run after layout.
 * Navigation bar insets add bottom padding only when the list can scroll.
 */
package com.dx.show.ui.fragments.mine

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.callback.NavBarInsetCallback
import app.resources.AppResources
import com.dx.show.app.adapter.MineHistorySectionedLiveAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineHistoryViewModel
import com.dx.show.databinding.FragmentMineHistoryLiveTabBinding

class MineHistoryLiveTabFragment : BaseFragment<MineHistoryViewModel, FragmentMineHistoryLiveTabBinding>(), NavBarInsetCallback {

    // Bottom padding of the list as laid out, before any navigation bar inset is added
    private var bottomPadding = 0

    /**
     * The clicked item is ignored, so every item leads to the same destination.
     */
    private val adapter = MineHistorySectionedLiveAdapter { _ ->
        navigateTo(AppResources.liveRoom)
    }

    override fun onNavigationBarBottomChanged(bottomInset: Int) {
        binding.recyclerView.post {
            // For example, a scroll range of 1200 against a height of 1000 counts as scrollable,
            // so the inset is added.
            val canScroll = binding.recyclerView.computeVerticalScrollRange() > binding.recyclerView.height
            binding.recyclerView.setPadding(
                binding.recyclerView.paddingLeft,
                binding.recyclerView.paddingTop,
                binding.recyclerView.paddingRight,
                bottomPadding + if (canScroll) bottomInset else 0
            )
            updateItemSize()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // This value is captured once, so repeated inset callbacks replace the extra padding
        // instead of stacking it.
        bottomPadding = binding.recyclerView.paddingBottom
        val layoutManager = GridLayoutManager(requireContext(), 2)
        adapter.configureSpanSizeLookup(layoutManager)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        binding.recyclerView.post {
            updateItemSize()
            // This reads the ViewModel's current list once and does not observe later changes.
            adapter.submitItems(viewModel.videoItems.value)
        }
    }

    override fun createViewModel(): MineHistoryViewModel {
        // The ViewModel is scoped to the parent fragment, so this tab shares the parent's
        // instance.
        return ViewModelProvider(requireParentFragment()).get(MineHistoryViewModel::class.java)
    }

    // Two columns; item height keeps a 157:199 width-to-height ratio
    private fun updateItemSize() {
        val width = binding.recyclerView.width - binding.recyclerView.paddingLeft - binding.recyclerView.paddingRight
        // This returns early before layout, when the width is still zero.
        if (width <= 0) return
        val itemWidth = width / 2
        // For example, a width of 628 gives items 314 wide and 398 tall.
        adapter.updateSize(itemWidth, (itemWidth * 199f / 157f).toInt())
    }
}
