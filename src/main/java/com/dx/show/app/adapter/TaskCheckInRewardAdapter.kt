/*
 * Shows a sequence of check-in days in a RecyclerView, using one of two row layouts depending on
 * whether the day is a CheckedDay or an UncheckedDay. getItemViewType maps each subtype to a
 * view-type number, onCreateViewHolder inflates the matching holder, and each holder's bind casts
 * the item back to its own subtype. Unchecked rows also size their "next" badge to fit its label.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemTaskCheckInRewardCheckedBinding
import com.dx.show.databinding.ItemTaskCheckInRewardUncheckedBinding
import app.model.CheckInDay

/**
 * Rows are treated as the same item when their ids match.
 */
class TaskCheckInRewardAdapter : BaseDiffListAdapter<CheckInDay, TaskCheckInRewardAdapter.RewardViewHolder>(
    createDiffCallback(
        { oldItem: CheckInDay, newItem: CheckInDay -> oldItem.id == newItem.id },
    )
) {
    companion object {}

    // The when has no else branch, so CheckedDay and UncheckedDay must be the only subtypes. The
    // numbers 1 and 2 must match the branches in onCreateViewHolder.
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is CheckInDay.CheckedDay -> 1
            is CheckInDay.UncheckedDay -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> RewardViewHolder.Checked(
                ItemTaskCheckInRewardCheckedBinding.inflate(inflater, parent, false),
            )

            2 -> RewardViewHolder.Unchecked(
                ItemTaskCheckInRewardUncheckedBinding.inflate(inflater, parent, false),
            )

            else -> error("Unsupported task check-in reward viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    sealed class RewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: CheckInDay)

        class Checked(
            private val binding: ItemTaskCheckInRewardCheckedBinding,
        ) : RewardViewHolder(binding.root) {
            override fun bind(item: CheckInDay) {
                // This cast is safe only because getItemViewType and onCreateViewHolder pair each
                // subtype with its own holder.
                val day = item as CheckInDay.CheckedDay
                binding.dayText.text = day.statusText
            }
        }

        class Unchecked(
            private val binding: ItemTaskCheckInRewardUncheckedBinding,
        ) : RewardViewHolder(binding.root) {
            override fun bind(item: CheckInDay) {
                val day = item as CheckInDay.UncheckedDay
                binding.titleText.text = day.dayText
                binding.subtitleText.text = day.rewardText
                // A null or blank nextText hides the badge and leaves its label empty.
                binding.layoutNextBadge.visibility = if (day.nextText.isNullOrBlank()) View.GONE else View.VISIBLE
                binding.dayText.text = day.nextText.orEmpty()
                if (binding.layoutNextBadge.visibility == View.VISIBLE) {
                    // Widen the badge to fit its label, but never below its background's minimum width.
                    val widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
                    binding.dayText.measure(widthSpec, widthSpec)
                    val layoutParams = binding.layoutNextBadge.layoutParams
                    layoutParams.width = maxOf(
                        binding.dayText.measuredWidth,
                        binding.layoutNextBadge.background.minimumWidth,
                    )
                    // The params are assigned back so the view applies the new width.
                    binding.layoutNextBadge.layoutParams = layoutParams
                }
            }
        }
    }
}
