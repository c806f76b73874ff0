/*
 * Shows a paged, tab-filtered list of flight orders and routes each order's actions to cancel,
 * delete, pay or refund. Every state from the view model's uiState flow goes through renderState,
 * which picks one of three displays: a skeleton placeholder, the order list, or a state view
 * holding an error or an empty tip. The events flow shows toasts or starts payment.
 * renderGeneration and skeletonShowing are shared by renderState and renderOrders, so only the
 * newest list commit reveals the list and hides the skeleton. A payment result can trigger a
 * refresh and a success screen, and that screen's secondary action navigates to flight search.
 */
package com.dx.show.ui.fragments.home

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.R
import com.dx.show.app.adapter.LifeFlightOrderListAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.OrderAction
import com.dx.show.app.viewmodel.UiEvent3
import com.dx.show.app.viewmodel.LifeFlightOrderListItem
import com.dx.show.app.viewmodel.LifeFlightOrderListUiState
import com.dx.show.app.viewmodel.LifeFlightOrderListViewModel
import com.dx.show.app.viewmodel.TabType
import com.dx.show.databinding.FragmentLifeFlightOrderListBinding
import com.dx.show.ui.activities.PaymentActivity
import com.dx.show.ui.activities.PaymentSuccessActivity
import app.logging.setDebouncedClickListener
import insets.WindowInsets
import kotlinx.coroutines.launch
import app.toast.ToastHelper

class LifeFlightOrderListFragment :
    BaseFragment<LifeFlightOrderListViewModel, FragmentLifeFlightOrderListBinding>() {

    private var darkStatusIcons = false
    private val keepsActionBar = true

    private val orderAdapter = LifeFlightOrderListAdapter(
        onOrderClick = ::openOrderDetail,
        onActionClick = ::handleOrderAction
    )
    /**
     * Padding read from the layout in initView before any insets arrive, so each insets callback
     * adds to the original value rather than to padding an earlier callback already enlarged.
     */
    private var headerTopPadding = 0
    private var listBottomPadding = 0

    // Incremented on every render so that stale list commit callbacks are ignored.
    private var renderGeneration = 0
    /**
     * True from showSkeleton until hideSkeleton; renderOrders checks it to decide whether a list
     * commit must also hide the skeleton.
     */
    private var skeletonShowing = false
    /**
     * Highest lastRefreshTime already rendered; hasFreshData compares against it so the list
     * scrolls to top once per newer refresh, not on every re-emission.
     */
    private var lastRefreshTime = 0L

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment starts. The result is always reported; a refresh and the success page
     * follow only on RESULT_OK, and each only when its flag in the returned data is set.
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        PaymentActivity.reportResult(result.resultCode, result.data, "order_list")
        if (result.resultCode == Activity.RESULT_OK) {
            if (PaymentActivity.shouldRefreshOrders(result.data)) {
                viewModel.refresh(forceRefresh = true)
            }
            if (PaymentActivity.shouldShowSuccessPage(result.data)) {
                openPaymentSuccess()
            }
        }
    }

    /**
     * Only RESULT_OK carrying the secondary-action flag leads to flight search; any other result
     * simply returns to this list.
     */
    private val paymentSuccessLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK &&
            PaymentSuccessActivity.isSecondaryAction(result.data)
        ) {
            navigateTo(R.id.navigate_to_life_flight_search)
        }
    }

    /**
     * Order matters: paddings are captured before applyInsets changes them, the adapter is
     * attached before the first state renders, and the skeleton is shown before observeState so it
     * covers the screen until a state replaces it.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        headerTopPadding = binding.layoutHeaderContent.paddingTop
        listBottomPadding = binding.rvOrders.paddingBottom
        setupRecyclerView()
        setupRefresh()
        binding.layoutRegionTabs.isVisible = false
        bindClickListeners()
        showSkeleton()
        observeState()
        applyInsets()
    }

    override fun initData() {
        viewModel.refresh()
    }

    override fun isLazyLoadEnabled(): Boolean = keepsActionBar

    /**
     * orderAdapter lives as long as the fragment, so it is detached before the view goes away;
     * setupRecyclerView attaches it again to a recreated view.
     */
    override fun onDestroyView() {
        binding.rvOrders.adapter = null
        super.onDestroyView()
    }

    override fun isDarkStatusIcons(): Boolean = darkStatusIcons

    private fun setupRecyclerView() {
        binding.rvOrders.layoutManager = LinearLayoutManager(requireContext())
        binding.rvOrders.adapter = orderAdapter
        binding.rvOrders.itemAnimator = null
        binding.refreshLayout.setContentScrollTarget(binding.rvOrders)
    }

    private fun setupRefresh() {
        binding.refreshLayout.setLastRefreshTime(0L)
        binding.refreshLayout.setLoadMoreEnabled(true)
        // Pull-to-refresh and load-more both go to the view model; the results come back only
        // through uiState.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.refresh(forceRefresh = true)
        }
        binding.refreshLayout.setOnLoadMoreListener {
            viewModel.loadMoreIfNeeded()
        }
    }

    private fun applyInsets() {
        collectEventFlow { insets: WindowInsets ->
            applyHeaderPadding(binding.layoutHeaderContent, headerTopPadding, insets.top)
            binding.rvOrders.updatePadding(
                bottom = listBottomPadding + insets.bottom
            )
        }
    }

    private fun bindClickListeners() {
        binding.layoutBack.setDebouncedClickListener { navigateUp() }
        binding.layoutTabAll.setDebouncedClickListener { viewModel.selectStatusTab(TabType.ALL) }
        binding.layoutTabWaitPay.setDebouncedClickListener { viewModel.selectStatusTab(TabType.WAIT_PAY) }
        binding.layoutTabWaitTravel.setDebouncedClickListener { viewModel.selectStatusTab(TabType.WAIT_TRAVEL) }
        binding.layoutTabCancelled.setDebouncedClickListener { viewModel.selectStatusTab(TabType.CANCELLED) }
        // Taps retry only while the state view shows an error; on the empty tip they do nothing,
        // matching isEnabled set in renderState.
        binding.layoutState.setDebouncedClickListener {
            if (!viewModel.uiState.value.errorMessage.isNullOrBlank()) {
                viewModel.refresh(forceRefresh = true)
            }
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so the latest state is
            // rendered again after the view comes back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state -> renderState(state) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is UiEvent3.Toast -> ToastHelper.showToast(event.message, event.type)
                        is UiEvent3.PaymentReady -> openPayment(event)
                    }
                }
            }
        }
    }

    private fun renderState(state: LifeFlightOrderListUiState) {
        updateTabs(state.selectedStatusTab)
        // Examples: first load with no orders and no error has hasLoaded false, so the skeleton
        // shows; a refresh of an empty list also shows it; a finished load with no orders and no
        // refresh falls through to the empty state view.
        val shouldShowSkeleton = state.orders.isEmpty() &&
            state.errorMessage == null &&
            (!state.hasLoaded || state.isRefreshing)

        // While the skeleton covers a refresh, the refresh indicator is stopped rather than
        // finished, so both never show at once.
        if (state.isRefreshing && !shouldShowSkeleton) {
            binding.refreshLayout.finishRefresh()
        } else {
            binding.refreshLayout.stopRefreshing()
        }
        binding.refreshLayout.setLoadMoreFinished(state.hasMore)
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        // Must be read before lastRefreshTime is raised below, or the comparison could never be
        // true. With stored 100 and state 150 it returns true and stores 150; the same state
        // emitted again gives false.
        val smoothRefresh = hasFreshData(state)
        lastRefreshTime = maxOf(lastRefreshTime, state.lastRefreshTime)

        val shouldShowList = state.orders.isNotEmpty() &&
            !shouldShowSkeleton

        // The state view appears only after a load has completed; before that the branch below
        // hides it.
        val showLoadedEmpty = state.hasLoaded &&
            !shouldShowList &&
            !shouldShowSkeleton

        // Every branch bumps renderGeneration, so a commit callback still pending from an earlier
        // list render sees a mismatch and changes nothing.
        when {
            shouldShowSkeleton -> {
                renderGeneration++
                orderAdapter.submitList(state.orders)
                showSkeleton()
            }
            shouldShowList -> {
                val generation = ++renderGeneration
                renderOrders(state.orders, generation, smoothRefresh)
            }
            else -> {
                renderGeneration++
                orderAdapter.submitList(state.orders)
                hideSkeleton()
                binding.rvOrders.isVisible = false
                binding.layoutState.isVisible = showLoadedEmpty
            }
        }
        // Load-more is offered only while the list is visible, more pages exist and no refresh or
        // load is already running, so requests never overlap.
        binding.refreshLayout.setLoadMoreEnabled(
            shouldShowList &&
                state.hasMore &&
                !state.isRefreshing &&
                !state.isLoadingMore
        )
        // An error message takes the place of the empty tip whenever one is present.
        binding.layoutState.setText(state.errorMessage ?: getString(R.string.life_flight_empty_order_tip))
        binding.layoutState.isEnabled = !state.errorMessage.isNullOrBlank()
    }

    /**
     * True only for a completed, idle state whose refresh time is newer than any rendered so far.
     */
    private fun hasFreshData(state: LifeFlightOrderListUiState): Boolean = state.hasLoaded &&
        !state.isRefreshing &&
        !state.isLoadingMore &&
        state.lastRefreshTime > lastRefreshTime

    /**
     * The list becomes visible only in the submitList commit callback, so the new items are in
     * place before the skeleton is removed or the list scrolls.
     */
    private fun renderOrders(
        orders: List<LifeFlightOrderListItem>,
        generation: Int,
        scrollToTop: Boolean
    ) {
        binding.layoutState.isVisible = false
        if (!skeletonShowing) {
            orderAdapter.submitList(orders) {
                // The callback can run after a newer render or after onDestroyView; in either case
                // touching the binding is skipped.
                if (generation != renderGeneration || view == null) return@submitList
                binding.rvOrders.isVisible = true
                if (scrollToTop) {
                    scrollListToTop()
                }
            }
            return
        }
        orderAdapter.submitList(orders) {
            if (generation != renderGeneration || view == null) return@submitList
            binding.layoutState.isVisible = false
            binding.rvOrders.isVisible = true
            if (scrollToTop) {
                scrollListToTop()
            }
            hideSkeleton()
        }
    }

    /**
     * scrollToPositionWithOffset(0, 0) puts the first item flush with the top edge; other layout
     * managers fall back to plain scrollToPosition.
     */
    private fun scrollListToTop() {
        val layoutManager = binding.rvOrders.layoutManager as? LinearLayoutManager
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0)
        } else {
            binding.rvOrders.scrollToPosition(0)
        }
    }

    private fun updateTabs(selectedTab: TabType) {
        setTabStyle(binding.tvTabAll, binding.viewTabAllIndicator, selectedTab == TabType.ALL)
        setTabStyle(binding.tvTabWaitPay, binding.viewTabWaitPayIndicator, selectedTab == TabType.WAIT_PAY)
        setTabStyle(binding.tvTabWaitTravel, binding.viewTabWaitTravelIndicator, selectedTab == TabType.WAIT_TRAVEL)
        setTabStyle(binding.tvTabCancelled, binding.viewTabCancelledIndicator, selectedTab == TabType.CANCELLED)
    }

    /**
     * INVISIBLE keeps the indicator's space, so tab widths do not shift when the selection
     * changes.
     */
    private fun setTabStyle(textView: TextView, indicator: View, selected: Boolean) {
        textView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        indicator.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Cancel waits for confirmation; delete and pay go straight to the view model, and pay returns
     * later as a PaymentReady event.
     */
    private fun handleOrderAction(order: LifeFlightOrderListItem, action: OrderAction) {
        when (action) {
            OrderAction.CANCEL -> confirmCancelOrder(order)
            OrderAction.DELETE -> viewModel.removeOrder(order)
            OrderAction.PAY -> viewModel.payOrder(order)
            OrderAction.REFUND -> openRefund(order)
        }
    }

    private fun confirmCancelOrder(order: LifeFlightOrderListItem) {
        showConfirmDialog(
            title = getString(R.string.life_flight_order_cancel_confirm_title),
            confirmText = getString(R.string.life_flight_order_cancel_confirm_content)
        ) {
            viewModel.cancelOrder(order)
        }
    }

    /**
     * The flight name is the part of flightInfoText before the first " | ", or the whole text when
     * no separator exists; blank airport texts fall back to city names.
     */
    private fun openOrderDetail(order: LifeFlightOrderListItem) {
        navigateCurrent(
            R.id.navigate_to_life_flight_order_detail,
            Bundle().apply {
                putString("life_flight_order_detail_order_id", order.orderId)
                putString("life_flight_order_detail_order_no", order.orderNo)
                putString("life_flight_order_detail_ticket_no", order.orderNo)
                putDouble("life_flight_order_detail_pay_price", order.payPrice)
                putString("life_flight_order_detail_flight_name", order.flightInfoText.substringBefore(" | "))
                putString("life_flight_order_detail_dep_datetime", order.departureDateTime)
                putString("life_flight_order_detail_arr_datetime", order.arrivalDateTime)
                putString("life_flight_order_detail_departure_city", order.departureAirportText.ifBlank { order.departureCity })
                putString("life_flight_order_detail_arrival_city", order.arrivalAirportText.ifBlank { order.arrivalCity })
                putString("life_flight_order_detail_create_time", order.departureDateTime)
            }
        )
    }

    /**
     * Launched through paymentLauncher so its result reaches the refresh and success handling
     * above.
     */
    private fun openPayment(event: UiEvent3.PaymentReady) {
        paymentLauncher.launch(PaymentActivity.createIntent(requireContext(), event.amount, event.orderNo))
    }

    private fun openPaymentSuccess() {
        paymentSuccessLauncher.launch(
            PaymentSuccessActivity.createIntent(
                requireContext(),
                getString(R.string.life_flight_payment_success_title),
                getString(R.string.life_flight_payment_success_tip)
            )
        )
    }

    /**
     * Uses the same flight-name split as openOrderDetail but passes city names without the airport
     * fallback.
     */
    private fun openRefund(order: LifeFlightOrderListItem) {
        navigateCurrent(
            R.id.navigate_to_life_flight_refund,
            LifeFlightRefundFragment.createArgs(
                orderId = order.orderId,
                orderNo = order.orderNo,
                flightInfo = order.flightInfoText.substringBefore(" | "),
                depDateTime = order.departureDateTime,
                arrDateTime = order.arrivalDateTime,
                departureCity = order.departureCity,
                arrivalCity = order.arrivalCity,
                ticketInfo = ""
            )
        )
    }

    /**
     * The flag is set first and both the list and the state view are hidden, so renderOrders knows
     * a later commit must remove the skeleton.
     */
    private fun showSkeleton() {
        skeletonShowing = true
        binding.rvOrders.isVisible = false
        binding.layoutState.isVisible = false
        showSnapshot(binding.layoutOrderSkeleton, R.layout.item_life_flight_order_skeleton, binding.rvOrders)
    }

    private fun hideSkeleton() {
        hideSnapshotIfNeeded()
        skeletonShowing = false
    }

    companion object
}
