/*
 * Refund-success screen. It reads the refund result arguments, fills four text views from them and
 * wires back and view-progress clicks. It also pads the header and bottom bar by the window
 * insets. The helpers need `initViews` to have set `refundResultArgs` and the saved base paddings
 * before they run.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.core.view.updatePadding
import app.homefeed.LifeFlightRefundResultArgs
import app.homefeed.fromBundle
import app.homefeed.toBundle
import app.logging.setDebouncedClickListener as throttleClick
import app.resources.AppResources
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.LifeFlightRefundViewModel
import com.dx.show.databinding.FragmentLifeFlightRefundSuccessBinding
import insets.WindowInsets

class LifeFlightRefundSuccessFragment :
    BaseFragment<LifeFlightRefundViewModel, FragmentLifeFlightRefundSuccessBinding>() {

    private lateinit var refundResultArgs: LifeFlightRefundResultArgs
    /**
     * These are the paddings from the layout, saved once. Each insets emission adds to the base
     * rather than to the last value. For example, a base of 16 plus inset 24 gives 40 on every
     * emission.
     */
    private var headerPaddingTop: Int = 0
    private var bottomBarPaddingBottom: Int = 0

    override fun initViews(savedInstanceState: Bundle?) {
        refundResultArgs = arguments.fromBundle(requireContext())
        headerPaddingTop = binding.layoutHeader.paddingTop
        bottomBarPaddingBottom = binding.layoutBottomBar.paddingBottom

        bindDetails()
        setupClickListeners()
        setupInsets()
    }

    private fun bindDetails() {
        binding.tvFlightText.text = refundResultArgs.flightText
        binding.tvPassengerName.text = refundResultArgs.passengerName
        binding.tvServiceText.text = refundResultArgs.serviceText
        binding.tvEstimatedRefund.text = refundResultArgs.estimatedRefundText
    }

    private fun setupClickListeners() {
        binding.layoutBack.throttleClick {
            navigateUp()
        }
        // Passes the same args on as a bundle, so the progress screen gets the data this screen
        // received.
        binding.tvViewRefundProgress.throttleClick {
            navigateTo(
                destinationId = AppResources.ResourceIds.refundProgressFragment,
                args = refundResultArgs.toBundle(),
            )
        }
    }

    private fun setupInsets() {
        collectEventFlow { it: WindowInsets ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, it.top)
            binding.layoutBottomBar.updatePadding(bottom = bottomBarPaddingBottom + it.bottom)
        }
    }
}
