/*
 * Shows one live-shopping order passed in through the intent, switching title and layout on
 * whether its status is pending. initPage reads the order, closes the screen when none is present,
 * and binds the card. It then wires two inset observers that share the keyboard height and the
 * navigation-bar bottom inset, so either callback can recompute the bottom padding from the latest
 * values of both.
 */
package com.dx.show.ui.activities.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.model.LiveShoppingOrder
import com.dx.show.app.model.LiveShoppingProduct
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityLiveOrderDetailBinding
import com.dx.show.ui.widgets.bindOrderCard
import app.model.OrderStatus
import app.resources.ResourceIds2
import app.logging.ClickUtils

class LiveOrderDetailActivity : BaseActivity<BaseViewModel, ActivityLiveOrderDetailBinding>() {

    override val isFullScreen: Boolean = true

    override var isPaddingWithIme: Boolean = false


    companion object {
        /**
         * The extra key must match the one initPage reads back; an order stored under any other
         * key makes the screen finish at once.
         */
        fun createIntent(context: Context, order: LiveShoppingOrder): Intent =
            Intent(context, LiveOrderDetailActivity::class.java).putExtra("live_shopping_order", order)

        /**
         * Wraps the product in a LiveShoppingOrder so callers holding only a product can open the
         * same screen.
         */
        fun createIntentForProduct(context: Context, product: LiveShoppingProduct): Intent =
            createIntent(context, LiveShoppingOrder(product))
    }

    override fun initPage(savedInstanceState: Bundle?) {
        val order = intent.extras?.let {
            BundleCompat.getParcelable(it, "live_shopping_order", LiveShoppingOrder::class.java)
        }
        // Without an order nothing can be bound, so the activity closes before touching any view.
        if (order == null) {
            finish()
            return
        }
        val isPending = order.status == OrderStatus.PENDING
        binding.toolbarBinding.titleText.setText(if (isPending) ResourceIds2.orderPending else ResourceIds2.orderDetail)
        ClickUtils.setDebouncedClickListener(binding.toolbarBinding.badgeContainer) { finish() }
        binding.headerLayout.isVisible = isPending
        binding.bottomLayout.isVisible = isPending
        binding.actionText.isGone = isPending
        binding.searchInput.setText(order.phone)
        binding.cardBinding.bindOrderCard(order)
        // Read once, before any inset callback runs, so every applyInsets call passes the same
        // value.
        val headerHeight = binding.bottomLayout.layoutParams.height

        // Bottom padding follows the keyboard while it is open; otherwise the navigation bar, unless the action bar is shown
        fun applyInsets(topInset: Int, bottomInset: Int, headerHeight: Int) {
            // Example: with a 800 px keyboard and a 48 px navigation bar, the bottom padding is
            // 800. With the keyboard closed it is 48 for a non-pending order and 0 for a pending
            // one, whose bottom layout is given the 48 through applyNavigationLayout instead.
            binding.root.setPadding(
                binding.root.paddingLeft,
                binding.root.paddingTop,
                binding.root.paddingRight,
                topInset.takeIf { it > 0 } ?: if (isPending) 0 else bottomInset
            )
            applyNavigationLayout(
                if (topInset <= 0) bottomInset else 0,
                binding.bottomLayout,
                0,
                binding.bottomLayout,
                headerHeight
            )
        }

        // topInset holds the keyboard height, not a top inset; both values stay 0 until their
        // observer first reports.
        var topInset = 0
        var bottomInset = 0
        observeSystemBarsState { insets ->
            binding.root.apply { setPadding(insets.left, paddingTop, insets.right, paddingBottom) }
            binding.toolbarBinding.root.apply { setPadding(paddingLeft, insets.top, paddingRight, paddingBottom) }
            bottomInset = insets.bottom
            applyInsets(topInset, bottomInset, headerHeight)
        }
        observeImeState { insets ->
            topInset = if (insets.isVisible) insets.height else 0
            applyInsets(topInset, bottomInset, headerHeight)
        }
    }
}
