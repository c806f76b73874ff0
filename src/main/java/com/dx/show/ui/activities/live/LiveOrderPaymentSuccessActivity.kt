/*
 * Confirms a payment by showing the order number, paid amount and payment method of the order in
 * the intent, and pads the toolbar and root for the system bars.
 */
package com.dx.show.ui.activities.live

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.model.LiveShoppingOrder
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityLiveOrderPaymentSuccessBinding
import app.resources.ResourceIds2
import app.logging.ClickUtils

class LiveOrderPaymentSuccessActivity : BaseActivity<BaseViewModel, ActivityLiveOrderPaymentSuccessBinding>() {

    override val isFullScreen: Boolean = true

    override var isPaddingWithIme: Boolean = false


    override fun initPage(savedInstanceState: Bundle?) {
        // Unlike the detail screen, a missing order does not close this one; the three fields are
        // set to empty text instead.
        val order = intent.extras?.let {
            BundleCompat.getParcelable(it, "live_shopping_order", LiveShoppingOrder::class.java)
        }
        binding.toolbar.titleText.setText(ResourceIds2.paymentSuccess)
        ClickUtils.setDebouncedClickListener(binding.toolbar.badgeContainer) { finish() }
        binding.orderNoText.setText(order?.orderNumber.orEmpty())
        binding.payTypeText.setText(order?.paidAmount.orEmpty())
        binding.statusText.setText(order?.paymentMethod.orEmpty())

        observeSystemBarsState { insets ->
            binding.toolbar.root.apply { setPadding(paddingLeft, insets.top, paddingRight, paddingBottom) }
            // Side and bottom insets go on the root, while the top inset pads only the toolbar so
            // its content sits below the status bar.
            binding.root.apply { setPadding(insets.left, paddingTop, insets.right, insets.bottom) }
        }
    }

    companion object
}
