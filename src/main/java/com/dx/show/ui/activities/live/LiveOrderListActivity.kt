/*
 * Lists live-shopping orders from the intent and filters them by three tabs: all, pending and
 * completed. The full list stays in orders, and each tab change submits a filtered copy to the
 * adapter while toggling the empty-state view. The chosen tab position is saved when state is
 * saved and restored in initPage.
 */
package com.dx.show.ui.activities.live

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.LiveOrderAdapter
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.model.LiveShoppingOrder
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityLiveOrderListBinding
import com.google.android.material.tabs.TabLayout
import app.model.OrderStatus
import app.resources.ResourceIds2
import app.logging.ClickUtils

class LiveOrderListActivity : BaseActivity<BaseViewModel, ActivityLiveOrderListBinding>() {

    override val isFullScreen: Boolean = true

    override var isPaddingWithIme: Boolean = false


    private val orderAdapter = LiveOrderAdapter()
    private var orders: List<LiveShoppingOrder> = emptyList()

    override fun initPage(savedInstanceState: Bundle?) {
        // A missing extra leaves an empty list, so every tab shows the empty state.
        orders = intent.extras?.let {
            BundleCompat.getParcelableArrayList(it, "live_shopping_orders", LiveShoppingOrder::class.java)
        }.orEmpty()

        binding.toolbarBinding.titleText.setText(ResourceIds2.orderList)
        ClickUtils.setDebouncedClickListener(binding.toolbarBinding.badgeContainer) { finish() }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = orderAdapter
        binding.recyclerView.itemAnimator = null

        listOf(
            ResourceIds2.orderAll,
            ResourceIds2.orderPending,
            ResourceIds2.orderCompleted
        ).forEach { title ->
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(title))
        }

        // Registered before the restore below so that selecting a saved tab triggers filtering.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                filterOrders(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })

        // TabLayout auto-selects the first tab added, so selecting position 0 only reselects it
        // and the listener does nothing. The direct filterOrders call covers that case; for
        // positions 1 or 2 filtering runs twice. A saved position outside 0..2 selects no tab and
        // shows all orders.
        val selectedTabPosition = savedInstanceState?.getInt("live_order_tab") ?: 0
        binding.tabLayout.getTabAt(selectedTabPosition)?.select()
        filterOrders(selectedTabPosition)

        observeSystemBarsState { insets ->
            binding.toolbarBinding.root.apply { setPadding(paddingLeft, insets.top, paddingRight, paddingBottom) }
            binding.root.apply { setPadding(insets.left, paddingTop, insets.right, insets.bottom) }
        }
    }

    /**
     * Positions follow the tab order above: 1 is pending, 2 is completed, and anything else gives
     * all orders unfiltered.
     */
    private fun filterOrders(position: Int) {
        val filtered = when (position) {
            1 -> orders.filter { it.status == OrderStatus.PENDING }
            2 -> orders.filter { it.status == OrderStatus.COMPLETED }
            else -> orders
        }
        orderAdapter.submitList(filtered)
        // Exactly one of the list and the empty-state view is visible.
        binding.emptyStateView.isVisible = filtered.isEmpty()
        binding.recyclerView.isVisible = filtered.isNotEmpty()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("live_order_tab", binding.tabLayout.selectedTabPosition)
        super.onSaveInstanceState(outState)
    }

    companion object
}
