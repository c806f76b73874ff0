/*
 * Shows the refund progress screen for a flight order. initViews reads the refund arguments from
 * the fragment bundle and records the layout's original header and bottom bar padding. It then
 * fills the text views, sets up the click handlers and starts handling system bar insets.
 * bindContent and the click handlers read refundArgs, so initViews must assign it first. The
 * clicks go back, open order detail with arguments taken from the refund data, or open rebooking.
 */
package com.dx.show.ui.fragments.home

import app.homefeed.LifeFlightRefundResultArgs
import app.homefeed.fromBundle
import app.logging.setDebouncedClickListener
import app.resources.ResourceIds
import android.os.Bundle
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.LifeFlightRefundViewModel
import com.dx.show.databinding.FragmentLifeFlightRefundProgressBinding
import insets.WindowInsets as SystemBarInsets

/**
 * 退款进度页。
 */

class LifeFlightRefundProgressFragment :
    BaseFragment<LifeFlightRefundViewModel, FragmentLifeFlightRefundProgressBinding>() {

    private lateinit var refundArgs: LifeFlightRefundResultArgs
    /**
     * Base padding is read from the layout before any insets are applied. Each insets event adds
     * to these saved values instead of to the current padding, so the padding does not grow with
     * repeated events.
     */
    private var headerPaddingTop = 0
    private var bottomBarPaddingBottom = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // This must run before bindContent and setupClicks, which read refundArgs; reading the
        // lateinit property earlier throws.
        refundArgs = arguments.fromBundle(requireContext())
        headerPaddingTop = requireBinding().layoutHeader.paddingTop
        bottomBarPaddingBottom = requireBinding().layoutBottomBar.paddingBottom
        bindContent()
        setupClicks()
        setupInsets()
    }

    /** 展示退款结果参数；申请时间为空白时保留布局中的默认文本。 */
    fun bindContent() {
        requireBinding().tvFlightText.text = refundArgs.flightText
        requireBinding().tvPassengerName.text = refundArgs.passengerName
        requireBinding().tvEstimatedRefund.text = refundArgs.estimatedRefundText
        refundArgs.applyTime.takeIf { it.isNotBlank() }?.let {
            requireBinding().tvApplyTime.text = it
        }
    }

    /** 返回、订单详情与改签入口。 */
    private fun setupClicks() {
        requireBinding().layoutBack.setDebouncedClickListener { navigateUp() }
        requireBinding().tvOrderDetail.setDebouncedClickListener {
            // The order detail arguments are built from refundArgs when the click happens, not
            // when the view is set up.
            navigateCurrent(
                ResourceIds.orderDetailDestination,
                LifeFlightOrderDetailFragment.buildArgs(
                    orderId = refundArgs.orderId,
                    flightNo = refundArgs.orderNo,
                    title = refundArgs.flightName,
                    depTime = refundArgs.depDatetime,
                    arrTime = refundArgs.arrDatetime,
                    depCity = refundArgs.departureCity,
                    arrCity = refundArgs.arrivalCity,
                    passengerName = refundArgs.passengerName
                )
            )
        }
        requireBinding().tvRebook.setDebouncedClickListener { navigateTo(ResourceIds.rebookDestination) }
    }

    /** 根据系统栏 insets 调整头部和底部栏的内边距。 */
    private fun setupInsets() {
        collectEventFlow { insets: SystemBarInsets ->
            applyHeaderPadding(requireBinding().layoutHeader, headerPaddingTop, insets.top)
            // Example: a base bottom padding of 16 and insets.bottom of 48 give 64 on every event,
            // not 64 and then 112.
            requireBinding().layoutBottomBar.setPadding(
                requireBinding().layoutBottomBar.paddingLeft,
                requireBinding().layoutBottomBar.paddingTop,
                requireBinding().layoutBottomBar.paddingRight,
                bottomBarPaddingBottom + insets.bottom
            )
        }
    }
}
