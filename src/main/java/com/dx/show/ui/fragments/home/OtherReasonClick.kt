/*
 * Click callback for the refund reason dialog that forwards each tap to the fragment's shared
 * selectReason helper with the OTHER reason.
 */
package com.dx.show.ui.fragments.home

import android.view.View

import com.dx.show.databinding.DialogLifeFlightRefundReasonBinding

import kotlin.jvm.internal.Ref

internal class OtherReasonClick(
    private val ref: Ref.ObjectRef<LifeFlightRefundFragment.RefundReason>,
    private val fragment: LifeFlightRefundFragment,
    private val binding: DialogLifeFlightRefundReasonBinding
) : (View) -> Unit {

    /**
     * The tapped view is ignored; the captured ref, fragment and binding decide which selection is
     * updated.
     */
    override fun invoke(view: View) {
        LifeFlightRefundFragment.selectReason(ref, fragment, binding, LifeFlightRefundFragment.RefundReason.OTHER)
    }
}
