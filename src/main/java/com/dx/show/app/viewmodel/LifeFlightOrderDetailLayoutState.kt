/*
 * Holds what the flight order detail screen needs to lay out its status area and action buttons:
 * status texts, label string resources, and visibility, enabled and alpha flags. By default the
 * default status texts show, every action is hidden, and both buttons are enabled and fully
 * opaque.
 */
package com.dx.show.app.viewmodel

import androidx.annotation.StringRes
import app.resources.StringIds

data class LifeFlightOrderDetailLayoutState(
    val statusText: LifeFlightOrderDetailText = LifeFlightOrderDetailText(StringIds.flightOrderStatusDefault),
    val statusTip: LifeFlightOrderDetailText = LifeFlightOrderDetailText(StringIds.flightOrderTipDefault),
    val statusActionVisible: Boolean = false,
    @StringRes val statusActionTextRes: Int = StringIds.flightOrderStatusAction,
    val payActionsVisible: Boolean = false,
    val rebookActionVisible: Boolean = false,
    val refundActionVisible: Boolean = false,
    @StringRes val cancelOrderTextRes: Int = StringIds.flightOrderCancel,
    @StringRes val payNowTextRes: Int = StringIds.flightOrderPayNow,
    val cancelOrderEnabled: Boolean = true,
    val payNowEnabled: Boolean = true,
    val cancelOrderAlpha: Float = 1f,
    val payNowAlpha: Float = 1f
) {
    /**
     * True when the pay, rebook or refund group is shown; statusActionVisible does not count here.
     */
    val isAnyActionVisible: Boolean
        get() = payActionsVisible || rebookActionVisible || refundActionVisible
}
