/*
 * Binds daily-task rows to one shared layout with a single holder type. Each bind writes every
 * field and resets the enabled state, alpha and click listener of the button text, so a recycled
 * row keeps nothing from the item it showed before.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemTaskDailyTaskBinding
import app.model.DailyTaskItem

/**
 * Rows are treated as the same item when their ids match.
 */
class TaskDailyTaskAdapter : BaseDiffListAdapter<DailyTaskItem, TaskDailyTaskAdapter.TaskViewHolder>(
    createDiffCallback(
        { oldItem: DailyTaskItem, newItem: DailyTaskItem -> oldItem.id == newItem.id },
    )
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        return TaskViewHolder(
            ItemTaskDailyTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        )
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class TaskViewHolder(
        private val binding: ItemTaskDailyTaskBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: DailyTaskItem) {
            // The icon comes from the task type. The title serves as both the icon's description
            // and the progress text.
            binding.statusImage.setImageResource(item.taskType.iconRes())
            binding.statusImage.contentDescription = item.title
            binding.progressText.text = item.title
            binding.descriptionText.text = item.desc
            binding.rewardText.text = item.rewardText
            // The button text goes into titleText, which is then reset to fully opaque, enabled
            // and with no click listener.
            binding.titleText.text = item.buttonText
            binding.titleText.alpha = 1f
            binding.titleText.isEnabled = true
            binding.titleText.setOnClickListener(null)

            // The divider is removed entirely (GONE) rather than hidden, so it takes up no space
            // when showDivider is false.
            binding.dividerView.visibility = if (item.showDivider) View.VISIBLE else View.GONE
        }
    }
}
