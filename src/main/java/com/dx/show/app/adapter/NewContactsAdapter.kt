/*
 * Shows incoming contact requests in a RecyclerView, treating two items as the same entry when
 * their ids match. onBindViewHolder passes each item to NewContactViewHolder.bind, together with
 * whether it is the last row and no-argument callbacks that already hold the item. The holder
 * styles the action label by the agreed flag and only lets the agree and ignore actions fire while
 * the request is not yet agreed.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.toGender
import com.dx.show.databinding.ItemNewContactBinding
import app.model.NewContactItem
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.StringIds

class NewContactsAdapter(
    private val onAgreeClick: (NewContactItem) -> Unit,
    private val onProfileClick: (NewContactItem) -> Unit,
    private val onIgnoreClick: ((NewContactItem) -> Unit)? = null
) : BaseDiffListAdapter<NewContactItem, NewContactsAdapter.NewContactViewHolder>(
    // Items are the same contact when their ids match
    createDiffCallback({ oldItem: NewContactItem, newItem: NewContactItem -> oldItem.id == newItem.id })
) {

    override fun onBindViewHolder(holder: NewContactViewHolder, position: Int) {
        val item = getItem(position)
        // The last row gets no divider, so a list of three items hides it only at position 2.
        val isLast = position == currentList.lastIndex
        // Each lambda captures this row's item, so the holder never stores it. The ignore callback
        // stays null when no handler was given, and bind reads that null to hide the ignore
        // control.
        holder.bind(item, isLast, onAgreeClick = {
            onAgreeClick(item)
        }, onProfileClick = {
            onProfileClick(item)
        }, onIgnoreClick = onIgnoreClick?.let {
            { it(item) }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewContactViewHolder {
        val binding = ItemNewContactBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NewContactViewHolder(binding)
    }

    class NewContactViewHolder(private val binding: ItemNewContactBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: NewContactItem, isLast: Boolean, onAgreeClick: () -> Unit, onProfileClick: () -> Unit, onIgnoreClick: (() -> Unit)?) {
            val context = binding.getRoot().getContext()
            binding.avatar.setAvatar(item.avatarUrl, item.avatarRes, item.gender.toGender())
            binding.nickname.text = item.nickname
            binding.content.text = item.content
            // Both the label and its look switch on agreed, so an agreed row shows the finished
            // state instead of an active button.
            val text = if (item.agreed) StringIds.agreedLabel else StringIds.agreeLabel
            binding.remark.text = context.getString(text)
            if (item.agreed) {
                binding.remark.setBackground(AppCompatResources.getDrawable(context, DrawableIds.agreedButtonBackground))
                binding.remark.setTextColor(context.getColor(ColorIds.agreedTextColor))
            } else {
                binding.remark.setBackground(AppCompatResources.getDrawable(context, DrawableIds.agreeButtonBackground))
                binding.remark.setTextColor(context.getColor(ColorIds.agreeTextColor))
            }
            // 8 is View.GONE and 0 is View.VISIBLE.
            binding.divider.visibility = if (isLast) 8 else 0
            // Listeners are set again on every bind because recycled holders would otherwise keep
            // the previous item's callbacks.
            binding.avatar.setOnClickListener { _ -> onProfileClick() }
            binding.nickname.setOnClickListener { _ -> onProfileClick() }
            // Clicking the label on an agreed row does nothing.
            binding.remark.setOnClickListener { _ ->
                if (!item.agreed) {
                    onAgreeClick()
                }
            }
            // The time view serves as the ignore control. It is shown only for rows not yet agreed
            // and only when an ignore handler exists.
            binding.time.visibility = if (item.agreed || onIgnoreClick == null) View.GONE else View.VISIBLE
            binding.time.setOnClickListener { _ ->
                if (!item.agreed) {
                    onIgnoreClick?.invoke()
                }
            }
            binding.root.setOnClickListener { _ -> onProfileClick() }
        }
    }
}
