/*
 * Click handler for one row of the withdrawal account dialog, storing that row's channel in the
 * shared ref that ConfirmChannelClickListener later reads.
 */
package com.dx.show.ui.fragments

import android.view.View
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import com.dx.show.databinding.DialogWalletWithdrawalAccountBinding
import com.dx.show.databinding.ItemWalletWithdrawalAccountBinding
import kotlin.jvm.internal.Ref

class ChannelSelectClickListener(
    private val selectedRef: Ref.ObjectRef<WalletWithdrawalChannel?>,
    private val channel: WalletWithdrawalChannel,
    private val channelItems: List<Pair<WalletWithdrawalChannel, ItemWalletWithdrawalAccountBinding>>,
    private val binding: DialogWalletWithdrawalAccountBinding
) : (View) -> Unit {

    override fun invoke(view: View) {
        selectedRef.element = channel
        // Every row whose channel equals this one is checked and all others are cleared.
        channelItems.forEach { (item, itemBinding) ->
            itemBinding.checkBox.isChecked = item == channel
        }
        // Confirm becomes usable only after a first selection; nothing here disables it again.
        binding.tvConfirm.isEnabled = true
        binding.tvConfirm.alpha = 1f
    }
}
