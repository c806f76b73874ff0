/*
 * Shows life-service shortcut cards and a two-column grid of travel products, driven by a view
 * model scoped to the parent fragment. refresh() gates rendering and triggers one view-model load.
 * While the view is STARTED, observeState collects uiState into renderState. renderState either
 * keeps the skeleton or submits products to the adapter. The submit callback then reveals the list
 * and swaps the skeleton for the content. renderVersion is shared by showSkeleton,
 * postProductsUpdate and onDestroyView, so any later bump makes a pending submit callback do
 * nothing.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dx.show.R
import com.dx.show.app.adapter.LifeTravelAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.LifeServiceUiState
import com.dx.show.app.viewmodel.LifeServiceViewModel
import com.dx.show.databinding.FragmentLifeServiceBinding
import com.dx.show.ui.activities.LifeServiceWebViewActivity
import com.dx.show.ui.fragments.attachNavigationScroll
import app.homefeed.Refreshable
import app.logging.dpToPx
import app.logging.setDebouncedClickListener
import app.model.LifeTravelProduct
import app.toast.ToastHelper
import kotlinx.coroutines.launch

class LifeServiceFragment : BaseFragment<LifeServiceViewModel, FragmentLifeServiceBinding>(), Refreshable {
    companion object {

        private const val DEFAULT_ITEM_SPACING = 8
    }

    private var skeletonVisible = false
    /**
     * Bumped by each submit, each showSkeleton call and onDestroyView; a submit callback acts only
     * if no bump happened since it started.
     */
    private var renderVersion = 0
    /**
     * Never reset here, so viewModel.refresh() runs at most once per fragment instance, even
     * across view recreation.
     */
    private var loadRequested = false
    private var loadStarted = false
    private var lazyLoadEnabled = false
    private var refreshEnabled = false

    private class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        private val horizontalSpacing = DEFAULT_ITEM_SPACING.dpToPx()
        private val verticalSpacing = 14.dpToPx()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Views being removed have no adapter position, so no offsets are set for them.
            if (position == RecyclerView.NO_POSITION) return
            // Example with 8dp spacing: position 3 is column 1, so left is 4dp, right 0 and top
            // 14dp. The two 4dp halves give an 8dp gap between columns, and positions 0 and 1 get
            // no top offset.
            val column = position % 2
            outRect.left = if (column == 0) 0 else horizontalSpacing / 2
            outRect.right = if (column == 1) 0 else horizontalSpacing / 2
            outRect.top = if (position >= 2) verticalSpacing else 0
        }
    }

    private val travelAdapter = LifeTravelAdapter { product ->
        openProductDetail(product)
    }

    override fun createViewModel(): LifeServiceViewModel {
        // Scoped to the parent fragment, so fragments under the same parent share one instance and
        // its state; this throws if there is no parent fragment.
        return ViewModelProvider(requireParentFragment()).get(LifeServiceViewModel::class.java)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Reset for each new view so nothing renders until refresh() runs again.
        loadStarted = false
        Glide.with(this).load(R.drawable.bg_tools).centerCrop().dontAnimate().into(binding.ivBackground)
        attachNavigationScroll(binding.scrollContent, refreshLayout = binding.refreshLoadLayout)
        applyContentTopMargin(binding.refreshLoadLayout)
        setupRecyclerView()
        setupRefreshLayout()
        bindServiceCards()
        // The skeleton goes up before collection starts, so the first non-empty state replaces it.
        showSkeleton()
        observeState()
    }

    override fun initData() {
        refresh()
    }

    override fun shouldAutoShowTeenMode(): Boolean = refreshEnabled

    override fun isLazyLoadEnabled(): Boolean = lazyLoadEnabled

    override fun refresh() {
        // Repeat calls are ignored until initViews resets the flag.
        if (loadStarted) return
        loadStarted = true
        // States collected before loadStarted were dropped by renderState, so the current value is
        // rendered here directly.
        renderState(viewModel.uiState.value)
        requestInitialLoad()
    }

    private fun requestInitialLoad() {
        if (loadRequested) return
        loadRequested = true
        viewModel.refresh()
    }

    private fun bindServiceCards() {
        binding.layoutPlane.setDebouncedClickListener {
            // The plane card navigates in-app, hotel and movie open the web view, and the taxi
            // card only shows a toast.
            navigateMainWithDefaultAnim(R.id.navigation_recommend)
        }
        binding.layoutHotel.setDebouncedClickListener {
            LifeServiceWebViewActivity.start(
                requireContext(),
                LifeServiceWebViewActivity.ServiceType.HOTEL
            )
        }
        binding.layoutTaxi.setDebouncedClickListener {
            ToastHelper.showToast(getString(R.string.hotspot_recommendation_title), ToastType.Confirmation)
        }
        binding.layoutMovie.setDebouncedClickListener {
            LifeServiceWebViewActivity.start(
                requireContext(),
                LifeServiceWebViewActivity.ServiceType.MOVIE
            )
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::renderState)
            }
        }
    }

    private fun renderState(state: LifeServiceUiState) {
        // Emissions arriving before refresh() are skipped.
        if (!loadStarted) return
        updateRefreshState(state)
        // An empty state keeps or restores the skeleton, and its version bump cancels any pending
        // product callback.
        if (state.isEmpty) {
            showSkeleton()
        } else {
            postProductsUpdate(state.travelProducts)
        }
    }

    private fun showScrollContent() {
        // With the skeleton up, the snapshot helper reveals the content; otherwise the content is
        // made visible directly.
        if (skeletonVisible) {
            hideSnapshotIfNeeded()
            skeletonVisible = false
        } else {
            binding.scrollContent.visibility = View.VISIBLE
        }
    }

    private fun updateRefreshState(state: LifeServiceUiState) {
        binding.refreshLoadLayout.setLastRefreshTime(state.lastRefreshTime)
        binding.refreshLoadLayout.setLoadMoreEnabled(false)
        // Only a state that has loaded before and is loading again shows the spinner. For example,
        // hasLoadedSpecialTourism=false with isLoadingSpecialTourism=true matches the first branch
        // and finishes the refresh.
        when {
            !state.hasLoadedSpecialTourism -> {
                binding.refreshLoadLayout.finishRefresh()
            }

            state.isLoadingSpecialTourism -> {
                binding.refreshLoadLayout.showRefreshing()
            }

            else -> {
                binding.refreshLoadLayout.finishRefresh()
            }
        }
    }

    private fun showProducts(products: List<LifeTravelProduct>) {
        val hasProducts = products.isNotEmpty()
        binding.tvTravelTitle.isVisible = hasProducts
        binding.ivTravelTips.isVisible = hasProducts
        binding.rvTravelProducts.isVisible = hasProducts
    }

    private fun openProductDetail(product: LifeTravelProduct) {
        navigateMainWithDefaultAnim(
            R.id.navigation_special_tourism_detail,
            LifeSpecialTourismDetailFragment.newArguments(product.id, product.title)
        )
    }

    private fun postProductsUpdate(products: List<LifeTravelProduct>) {
        // Example: submit A takes version 1, then showSkeleton bumps it to 2, so A's callback sees
        // 1≠2 and leaves the UI alone.
        val currentVersion = ++renderVersion
        travelAdapter.submitItems(products) {
            // Ignore callbacks from older submissions or after the view is gone
            if (currentVersion != renderVersion || view == null) return@submitItems
            showProducts(products)
            showScrollContent()
        }
    }

    private fun setupRefreshLayout() {
        binding.refreshLoadLayout.apply {
            setLastRefreshTime(viewModel.uiState.value.lastRefreshTime)
            setLoadMoreEnabled(false)
            setOnRefreshListener {
                viewModel.forceRefresh()
            }
            setOnLoadMoreListener {
                // Load-more is disabled, so any trigger ends at once with no more data.
                finishLoadMore(false)
            }
        }
    }

    private fun setupRecyclerView() {
        binding.rvTravelProducts.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = travelAdapter
            // Without an item animator, submitted changes apply without item animations.
            itemAnimator = null
            // The guard keeps decorations from stacking if setup runs again on the same
            // RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(GridSpacingDecoration())
            }
        }
    }

    private fun showSkeleton() {
        // The bump happens even when the skeleton is already showing, so pending submits are still
        // invalidated.
        renderVersion++
        if (skeletonVisible) return
        skeletonVisible = true
        showSnapshot(binding.layoutLifeServiceSkeleton, R.layout.skeleton_life_products, binding.scrollContent)
    }

    override fun onDestroyView() {
        // Stops late submit callbacks, and the cleared flag lets the next view show its skeleton
        // again.
        renderVersion++
        skeletonVisible = false
        // The adapter field outlives the view, so it is detached from the destroyed RecyclerView.
        binding.rvTravelProducts.adapter = null
        super.onDestroyView()
    }
}
