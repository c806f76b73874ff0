/*
 * Shows the forward-target picker as one mixed list of fixed source entries, letter section
 * headers and selectable friend or group rows, and reports taps through the two constructor
 * callbacks. Each item's subtype picks a view-type constant, that constant picks which holder is
 * inflated, and the bind step casts the holder back on the same subtype, so these three mappings
 * must stay in step. Selection state is never changed here; a tapped row only changes once a new
 * list with updated items is submitted.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.ConversationType
import app.model.ForwardListItem
import app.model.ForwardSource
import app.resources.DrawableIds
import app.resources.StringIds
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.databinding.ItemContactsSectionBinding
import com.dx.show.databinding.ItemForwardEntryBinding
import com.dx.show.databinding.ItemForwardTargetBinding

/**
 * Mixed list adapter for the forward target screen.
 *
 * Three view types:
 *  - ENTRY   : fixed source entries
 *  - TARGET  : selectable friend/group rows with a check image
 *  - HEADER  : section letter headers
 */
class ForwardTargetAdapter(
    private val onEntryClick: (ForwardSource) -> Unit,
    private val onTargetClick: (ForwardListItem.TargetItem) -> Unit,
) : BaseDiffAdapter<ForwardListItem, RecyclerView.ViewHolder>(
        createDiffHelper(
            itemSame = { old, new ->
                when {
                    // Identity is checked per subtype, and items of different subtypes never
                    // match, so a row that changes kind is diffed as a removal plus an insertion.
                    old is ForwardListItem.SourceEntry && new is ForwardListItem.SourceEntry -> old.source == new.source
                    old is ForwardListItem.SectionHeader && new is ForwardListItem.SectionHeader -> old.letter == new.letter
                    // Targets match on target.key alone, so toggling selection keeps the same row
                    // identity and the row is rebound in place rather than replaced.
                    old is ForwardListItem.TargetItem && new is ForwardListItem.TargetItem -> old.target.key == new.target.key
                    else -> false
                }
            },
        ),
    ) {

    // The when has no else branch, so adding a new ForwardListItem subtype will not compile until
    // it gets a view type here.
    override fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            is ForwardListItem.SourceEntry -> VIEW_TYPE_ENTRY
            is ForwardListItem.TargetItem -> VIEW_TYPE_TARGET
            is ForwardListItem.SectionHeader -> VIEW_TYPE_HEADER
        }

    /** Index of the section header whose letter matches, or -1. */
    fun indexOfLetter(letter: String): Int {
        // Linear scan that returns the first matching header; if headers repeated a letter, later
        // ones would never be found.
        items.forEachIndexed { idx, item ->
            if (item is ForwardListItem.SectionHeader && item.letter == letter) return idx
        }
        // A letter with no section, for example one with no contacts under it, gives -1, so
        // callers must check before using it as a position.
        return -1
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_ENTRY -> EntryViewHolder(ItemForwardEntryBinding.inflate(inflater, parent, false))
            // Both VIEW_TYPE_TARGET and any unknown value fall through to a target row.
            VIEW_TYPE_HEADER -> ContactsViewHolder(ItemContactsSectionBinding.inflate(inflater, parent, false))
            else -> TargetViewHolder(ItemForwardTargetBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // The holder casts depend on getItemViewType and onCreateViewHolder agreeing; a mismatch
        // throws ClassCastException here.
        when (val item = getItem(position)) {
            is ForwardListItem.SectionHeader -> {
                (holder as ContactsViewHolder).binding.label.text = item.letter
            }
            is ForwardListItem.SourceEntry -> {
                val binding = (holder as EntryViewHolder).binding
                binding.labelText.setText(
                    if (item.source == ForwardSource.FRIENDS) {
                        StringIds.forwardEntryFriends
                    } else {
                        StringIds.forwardEntryOther
                    },
                )
                // The listener is set again on each bind so a recycled row reports its current
                // item's source, not a stale one.
                binding.root.setOnClickListener { onEntryClick(item.source) }
            }
            is ForwardListItem.TargetItem -> {
                val binding = (holder as TargetViewHolder).binding
                val isGroup = item.target.type == ConversationType.GROUP
                // Both avatar views are set on every bind because a recycled holder may previously
                // have shown the other conversation kind.
                binding.avatarView.visibility = if (isGroup) View.GONE else View.VISIBLE
                binding.groupAvatar.visibility = if (isGroup) View.VISIBLE else View.GONE
                if (isGroup) {
                    // A group with no avatar URLs is given a fixed two-entry list instead of an
                    // empty one.
                    binding.groupAvatar.setAvatarUrls(
                        item.groupAvatarUrls.ifEmpty { listOf("", "") },
                    )
                } else {
                    binding.avatarView.setAvatar(item.avatarUrl, DrawableIds.avatarPlaceholder)
                }
                binding.nameText.text = item.target.name
                binding.checkImage.setImageResource(
                    if (item.selected) DrawableIds.checkSelected else DrawableIds.checkUnselected,
                )
                // The root's selected state mirrors the item, so state-based backgrounds track the
                // check image.
                binding.root.isSelected = item.selected
                // The whole item is passed back, leaving the caller to decide the new selection
                // and resubmit the list.
                binding.root.setOnClickListener { onTargetClick(item) }
            }
        }
    }

    class EntryViewHolder(
        val binding: ItemForwardEntryBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    class TargetViewHolder(
        val binding: ItemForwardTargetBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    class ContactsViewHolder(
        val binding: ItemContactsSectionBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * These values only need to be distinct; they are private and used only inside this
         * adapter.
         */
        private const val VIEW_TYPE_ENTRY = 0
        private const val VIEW_TYPE_TARGET = 1
        private const val VIEW_TYPE_HEADER = 2
    }
}
