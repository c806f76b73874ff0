/*
 * Shows a list of flight orders, with the diff callback matching rows by id. Each OrderViewHolder
 * binds the status, with its own colour for orders waiting for payment, along with route, times,
 * flight info and price. It also lays out up to two action buttons from the item's action list. A
 * tap on the card goes to onOrderClick, and a tap on a button goes to onActionClick along with
 * that button's OrderAction. The callbacks are handed from the adapter to each holder when it is
 * created.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.logging.setDebouncedClickListener
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.viewmodel.LifeFlightOrderListItem
import com.dx.show.app.viewmodel.OrderAction
import com.dx.show.app.viewmodel.OrderStatus
import com.dx.show.databinding.ItemLifeFlightOrderListBinding
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds

/**
 * The callbacks are passed to each holder through onCreateViewHolder, and the holder calls them
 * with the item bound at that moment.
 */
class LifeFlightOrderListAdapter(
    private val onOrderClick: (LifeFlightOrderListItem) -> Unit,
    private val onActionClick: (LifeFlightOrderListItem, OrderAction) -> Unit
) : BaseDiffListAdapter<LifeFlightOrderListItem, LifeFlightOrderListAdapter.OrderViewHolder>(
    createDiffCallback({ oldItem: LifeFlightOrderListItem, newItem: LifeFlightOrderListItem ->
        oldItem.id == newItem.id
    })
) {

    class OrderViewHolder(
        private val binding: ItemLifeFlightOrderListBinding,
        private val onOrderClick: (LifeFlightOrderListItem) -> Unit,
        private val onActionClick: (LifeFlightOrderListItem, OrderAction) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LifeFlightOrderListItem) {
            val context = binding.root.context
            // The status colour is always set, never left at its default, so a recycled row that
            // showed WAIT_PAY does not keep that colour.
            binding.tvStatus.text = item.status.label
            binding.tvStatus.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (item.status == OrderStatus.WAIT_PAY) ColorIds.orderStatusWaitPay else ColorIds.orderStatusNormal
                )
            )
            binding.tvDepartureCity.text = item.departureCity
            binding.tvArrivalCity.text = item.arrivalCity
            // Date and time are joined with two spaces.
            binding.tvDepartureDateTime.text = "${item.departureDateText}  ${item.departureTimeText}"
            binding.tvArrivalTime.text = item.arrivalTimeText
            binding.tvFlightInfo.text = item.flightInfoText
            binding.tvPrice.text = item.priceText
            bindActions(item)
            binding.layoutCard.setDebouncedClickListener { onOrderClick(item) }
        }

        /**
         * With one action, it goes on tvAction with no start margin and the secondary button is
         * hidden. With two, the first goes on tvSecondaryAction and the second on tvAction, which
         * gets the spacing margin. Actions after the second are not shown. An empty list hides the
         * whole action layout.
         */
        private fun bindActions(item: LifeFlightOrderListItem) {
            val actions = item.actions
            binding.layoutActions.isVisible = actions.isNotEmpty()
            binding.tvSecondaryAction.isVisible = actions.size > 1
            val params = binding.tvAction.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is reset to 0 in the single-action case because holders are reused, and a
            // margin left over from a two-action row would otherwise remain.
            params.marginStart = if (actions.size > 1) {
                binding.root.resources.getDimensionPixelSize(DimenIds.actionButtonSpacing)
            } else {
                0
            }
            binding.tvAction.layoutParams = params
            actions.getOrNull(0)?.let { action ->
                if (actions.size > 1) {
                    bindActionButton(item, action, binding.tvSecondaryAction)
                } else {
                    bindActionButton(item, action, binding.tvAction)
                }
            }
            actions.getOrNull(1)?.let { action ->
                bindActionButton(item, action, binding.tvAction)
            }
        }

        private fun bindActionButton(
            item: LifeFlightOrderListItem,
            action: OrderAction,
            button: TextView
        ) {
            button.text = action.label
            button.setTextColor(
                ContextCompat.getColor(
                    button.context,
                    if (action == OrderAction.CANCEL) ColorIds.actionCancelText else ColorIds.actionText
                )
            )
            button.setBackgroundResource(actionBackground(action))
            // The click listener sends the item and this button's action, so each button reports
            // its own action.
            button.setDebouncedClickListener { onActionClick(item, action) }
        }

        private fun actionBackground(action: OrderAction): Int {
            // As an expression over the enum with no else branch, this must name every
            // OrderAction. Adding a new action fails to compile until a background is chosen for
            // it here.
            return when (action) {
                OrderAction.CANCEL -> DrawableIds.bgActionCancel
                OrderAction.PAY -> DrawableIds.bgActionPay
                OrderAction.REFUND,
                OrderAction.DELETE -> DrawableIds.bgActionNormal
            }
        }
    }

    // Items are inflated without being attached to the parent, so RecyclerView can add them
    // itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val binding = ItemLifeFlightOrderListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return OrderViewHolder(binding, onOrderClick, onActionClick)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
