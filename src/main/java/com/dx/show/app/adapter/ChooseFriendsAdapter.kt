/*
 * Shows a pick-friends list of letter section headers and contact rows, where each contact row
 * shows a check icon chosen from its selected flag. getItemViewType tags each position as
 * TYPE_SECTION or TYPE_CONTACT, onCreateViewHolder inflates the holder for that tag, and
 * onBindViewHolder casts the holder back and binds the item. A tap on a contact row only reports
 * the bound item to onContactClick; the adapter never changes the selected flag, so the check icon
 * changes only when items with new flags are bound.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createItemCallback
import app.model.ListItem
import app.resources.DrawableIds
import com.dx.show.databinding.ItemChooseFriendBinding
import com.dx.show.databinding.ItemContactsSectionBinding

/** 选择联系人列表：字母分区与联系人行。 */
class ChooseFriendsAdapter(
    /** 单击联系人行的回调。 */
    private val onContactClick: (ListItem.Contact) -> Unit
) : BaseDiffAdapter<ListItem, RecyclerView.ViewHolder>(
    createItemCallback(ItemComparator)
) {

    /** DiffUtil 比较规则：分区按字母、联系人按 id 判断是否同一项。 */
    private object ItemComparator : (ListItem, ListItem) -> Boolean {
        /**
         * Mixed pairs, such as a Section against a Contact, fall to else and never count as the
         * same item; a Contact with an unchanged id counts as the same item even if its name or
         * selected flag changed.
         */
        override fun invoke(oldItem: ListItem, newItem: ListItem): Boolean = when {
            oldItem is ListItem.Section && newItem is ListItem.Section -> oldItem.letter == newItem.letter
            oldItem is ListItem.Contact && newItem is ListItem.Contact -> oldItem.id == newItem.id
            else -> false
        }
    }

    /**
     * 在 [itemList] 中查找指定字母分区的下标。
     *
     * @param letter 分区标题字母。
     * @return 分区项位置；未找到返回 `-1`。
     */
    fun indexOfLetter(letter: String): Int {
        // The scan returns at the first matching Section, so with duplicate letters the earliest
        // one wins; for [Section A, Contact, Section B], indexOfLetter("B") returns 2.
        items.forEachIndexed { index, item ->
            if (item is ListItem.Section && item.letter == letter) return index
        }
        return -1
    }

    /**
     * 1=分区标题 2=联系人行。
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is ListItem.Section -> TYPE_SECTION
        is ListItem.Contact -> TYPE_CONTACT
    }

    /**
     * The casts rely on onCreateViewHolder having built the holder for the viewType that
     * getItemViewType gave this position; a mismatch would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is ListItem.Section -> (holder as ContactSectionViewHolder).bind(item)
            is ListItem.Contact -> (holder as ChooseFriendViewHolder).bind(item, onContactClick)
        }
    }

    /**
     * 根据 viewType 创建分区或联系人行 ViewHolder。
     *
     * @param parent 父容器。
     * @param viewType 项类型。
     * @return 对应 holder。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any viewType other than TYPE_SECTION gets a contact row holder.
        return if (viewType == TYPE_SECTION) {
            ContactSectionViewHolder(ItemContactsSectionBinding.inflate(inflater, parent, false))
        } else {
            ChooseFriendViewHolder(ItemChooseFriendBinding.inflate(inflater, parent, false))
        }
    }

    companion object {
        /** 分区标题项。 */
        private const val TYPE_SECTION = 1

        /** 可点击的联系人行。 */
        private const val TYPE_CONTACT = 2
    }

    /** 联系人行：头像 + 昵称 + 勾选态。 */
    class ChooseFriendViewHolder(
        private val binding: ItemChooseFriendBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * 绑定联系人数据与点击回调。
         *
         * @param item 联系人行模型。
         * @param onContactClick 点击回调。
         */
        fun bind(item: ListItem.Contact, onContactClick: (ListItem.Contact) -> Unit) {
            binding.apply {
                checkIcon.setImageResource(
                    if (item.selected) DrawableIds.iconChecked
                    else DrawableIds.iconUnchecked
                )
                avatar.setAvatar(item.avatarUrl, item.avatarRes)
                nameText.setText(item.name)
                // The listener captures this bind's item, and rebinding a recycled row replaces
                // it, so a tap reports the item currently shown in the row.
                root.setOnClickListener { onContactClick(item) }
            }
        }
    }

    /** 字母分区标题行。 */
    class ContactSectionViewHolder(
        private val binding: ItemContactsSectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * 写入分区字母。
         *
         * @param item 分区项。
         */
        fun bind(item: ListItem.Section) {
            binding.label.setText(item.letter)
        }
    }
}
