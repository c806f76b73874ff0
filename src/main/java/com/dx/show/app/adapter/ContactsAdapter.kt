/*
 * Shows a contact list of letter section headers and contact rows, and acts as the
 * SectionTitleProvider for a fast scroller. Items passed to the constructor are submitted right
 * away, and later lists go through submitList to the same submitItems call. getItemViewType,
 * getSectionTitle and the two lookup methods read currentList. getSectionTitle returns the letter
 * of either kind of item, so the bubble shows a contact's own letter, and it returns an empty
 * string for a position outside the list.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createItemCallback
import app.model.ContactListItem
import com.dx.show.databinding.ItemContactsSectionBinding
import com.dx.show.databinding.ItemContactsUserBinding
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider

/** 联系人列表：字母分区与可点击联系人行，配合快速滚动标题提供者。 */
class ContactsAdapter(
    items: List<ContactListItem>,
    /** 点击联系人行时回调；`null` 表示不处理点击。 */
    private val onContactClick: ((ContactListItem.Contact) -> Unit)?
) : BaseDiffAdapter<ContactListItem, RecyclerView.ViewHolder>(
    createItemCallback(ItemComparator)
), SectionTitleProvider {

    /** DiffUtil 比较规则：分区按字母、联系人按 id 判断是否同一项。 */
    private object ItemComparator : (ContactListItem, ContactListItem) -> Boolean {
        /**
         * A Section never matches a Contact. Contacts match by id alone, so a renamed contact with
         * the same id still counts as the same item.
         */
        override fun invoke(oldItem: ContactListItem, newItem: ContactListItem): Boolean = when {
            oldItem is ContactListItem.Section && newItem is ContactListItem.Section -> oldItem.letter == newItem.letter
            oldItem is ContactListItem.Contact && newItem is ContactListItem.Contact -> oldItem.id == newItem.id
            else -> false
        }
    }

    /**
     * The initial items are submitted during construction, so no separate submit is needed before
     * the adapter is attached.
     */
    init {
        submitItems(items)
    }

    /**
     * 提交新的联系人项列表。
     *
     * @param newItems 新列表。
     */
    fun submitList(newItems: List<ContactListItem>) {
        // This only forwards to submitItems, so constructor lists and later lists are compared
        // with the same ItemComparator.
        submitItems(newItems)
    }

    /**
     * 在 [currentList] 中查找第一个分区标题的下标（供侧栏定位）。
     *
     * @return 分区项位置；无分区返回 `-1`。
     */
    fun indexOfFirstSection(): Int =
        currentList.indexOfFirst { it is ContactListItem.Section }

    /**
     * 在 [currentList] 中查找指定字母分区的下标。
     *
     * @param letter 分区标题字母。
     * @return 分区项位置；未找到返回 `-1`。
     */
    fun indexOfLetter(letter: String): Int =
        currentList.indexOfFirst { it is ContactListItem.Section && it.letter == letter }

    /**
     * 返回指定位置的 viewType：`2`=分区标题 · `3`=联系人行。
     *
     * @param position 列表位置。
     * @return viewType。
     */
    override fun getItemViewType(position: Int): Int =
        when (currentList[position]) {
            is ContactListItem.Section -> TYPE_SECTION
            is ContactListItem.Contact -> TYPE_CONTACT
        }

    /**
     * 供 [com.futuremind.recyclerviewfastscroll.FastScroller] 显示气泡字母。
     *
     * @param position 当前位置。
     * @return 气泡上显示的分区字母或联系人字母；越界时为空串。
     */
    override fun getSectionTitle(position: Int): String =
        currentList.getOrNull(position)?.let { item ->
            when (item) {
                is ContactListItem.Section -> item.letter
                is ContactListItem.Contact -> item.letter
            }
        }.orEmpty()

    /**
     * 绑定分区或联系人行。
     *
     * @param holder RecyclerView.ViewHolder 实例。
     * @param position 列表位置。
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold only if the holder was created for the viewType that getItemViewType
        // returned for this position; otherwise a ClassCastException is thrown.
        when (val item = getItem(position)) {
            is ContactListItem.Section -> (holder as SectionViewHolder).bind(item)
            is ContactListItem.Contact -> (holder as ContactViewHolder).bind(item, onContactClick)
        }
    }

    /**
     * 根据 viewType 创建分区或联系人 ViewHolder。
     *
     * @param parent 父容器。
     * @param viewType 项类型。
     * @return 对应 ViewHolder。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Only TYPE_SECTION is checked, so TYPE_CONTACT and any other viewType build a
        // ContactViewHolder.
        return if (viewType == TYPE_SECTION) {
            SectionViewHolder(ItemContactsSectionBinding.inflate(inflater, parent, false))
        } else {
            ContactViewHolder(ItemContactsUserBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * These values differ from the ones in ChooseFriendsAdapter, but each adapter compares only
     * against its own constants.
     */
    companion object {
        /** 分区标题项。 */
        private const val TYPE_SECTION = 2

        /** 可点击的联系人行。 */
        private const val TYPE_CONTACT = 3
    }

    /** 绑定头像、名称与点击。 */
    class ContactViewHolder(
        private val binding: ItemContactsUserBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * 写入头像/名称并挂点击。
         *
         * @param item 联系人数据。
         * @param onContactClick 可选点击回调。
         */
        fun bind(item: ContactListItem.Contact, onContactClick: ((ContactListItem.Contact) -> Unit)?) {
            binding.apply {
                avatar.setAvatar(item.avatarUrl, item.avatarRes)
                nameText.text = item.name
                // The row stays clickable even when onContactClick is null; the tap then does
                // nothing.
                root.setOnClickListener {
                    // Each bind installs a new listener capturing its own item, so a recycled row
                    // reports the contact it currently shows.
                    onContactClick?.invoke(item)
                }
            }
        }
    }

    /** 全宽字母分区标题行。 */
    class SectionViewHolder(
        private val binding: ItemContactsSectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * 写入分区字母。
         *
         * @param item 分区项。
         */
        fun bind(item: ContactListItem.Section) {
            // For a Section, the header shows the same letter that getSectionTitle returns for
            // that position.
            binding.label.text = item.letter
        }
    }
}
