/*
 * Renders a contact list that mixes letter section headers with user rows, with diff-based updates
 * through BaseDiffAdapter. The item callback decides identity, and getItemViewType maps each item
 * kind to view type 1 or 2. onCreateViewHolder inflates the matching binding for that number, and
 * onBindViewHolder casts the holder back to the same kind. findSectionPosition lets a caller jump
 * to a letter's header, and submitList hands new data to submitItems.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createItemCallback
import com.dx.show.databinding.ItemContactUserActionBinding
import com.dx.show.databinding.ItemContactsSectionBinding
import app.logging.dpToPx
import app.model.ContactUserListItem as ContactListItem
import app.model.ContactUserActionItem
import app.resources.StringIds as Strings

class ShowContactsAdapter(
    private val onUserClick: ((ContactUserActionItem) -> Unit)? = null,
    private val onActionClick: ((ContactUserActionItem) -> Unit)? = null,
) : BaseDiffAdapter<ContactListItem, RecyclerView.ViewHolder>(
    createItemCallback(
        areItemsTheSame = { oldItem, newItem ->
            when {
                // Sections match by letter alone, so two headers with the same letter count as the
                // same item.
                oldItem is ContactListItem.Section && newItem is ContactListItem.Section -> oldItem.letter == newItem.letter
                // Users match only when both nickname and letter agree, so a user whose letter
                // changes is diffed as a removal plus an insertion.
                oldItem is ContactListItem.User && newItem is ContactListItem.User ->
                    oldItem.item.nickname == newItem.item.nickname && oldItem.letter == newItem.letter
                else -> false
            }
        },
    )
) {
    companion object {}

    override fun getItemViewType(position: Int): Int {
        // Section maps to 1 and User maps to 2; onCreateViewHolder relies on these same numbers,
        // so a change here must be made there too.
        return when (currentList[position]) {
            is ContactListItem.Section -> 1
            is ContactListItem.User -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = android.view.LayoutInflater.from(parent.context)
        // Any type other than 1 gets a user row.
        return if (viewType == 1) {
            val binding = ItemContactsSectionBinding.inflate(inflater, parent, false)
            SectionViewHolder(binding)
        } else {
            val binding = ItemContactUserActionBinding.inflate(inflater, parent, false)
            UserViewHolder(binding, onUserClick, onActionClick)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These casts hold only because getItemViewType and onCreateViewHolder pair each item kind
        // with its own holder type.
        when (val item = getItem(position)) {
            is ContactListItem.Section -> (holder as SectionViewHolder).bind(item)
            is ContactListItem.User -> (holder as UserViewHolder).bind(item.item)
        }
    }

    // Returns the index of the first header with this letter, or -1 when there is none; for
    // example, asking for "Q" in a list with no Q section gives -1.
    fun findSectionPosition(letter: String): Int {
        return currentList.indexOfFirst { it is ContactListItem.Section && it.letter == letter }
    }

    fun submitList(newItems: List<ContactListItem>) {
        submitItems(newItems)
    }

    class SectionViewHolder(
        private val binding: ItemContactsSectionBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ContactListItem.Section) {
            binding.label.text = item.letter
        }
    }

    class UserViewHolder(
        private val binding: ItemContactUserActionBinding,
        private val onUserClick: ((ContactUserActionItem) -> Unit)?,
        private val onActionClick: ((ContactUserActionItem) -> Unit)?,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ContactUserActionItem) {
            // The set is cloned from the root's current constraints, so an anchor a branch below
            // leaves untouched keeps whatever an earlier bind of this recycled row set.
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)

            binding.avatar.setAvatar(fallbackRes = item.avatarRes)
            binding.secondaryText.text = item.nickname
            binding.tertiaryText.text = binding.root.context.getString(Strings.signatureFormat, item.signature)
            binding.primaryText.text = item.actionText
            binding.primaryText.setTextColor(ContextCompat.getColor(binding.root.context, item.actionTextColorRes))
            binding.primaryText.setBackgroundResource(item.actionBackgroundRes)
            binding.actionText.text = item.trailingText
            // Trailing text is hidden when it is null or empty.
            binding.actionText.visibility = if (item.trailingText.isNullOrEmpty()) View.GONE else View.VISIBLE

            // With an avatar, the nickname sits 11dp after it. If there is also a signature, the
            // nickname and signature stack between the avatar's top and bottom; otherwise the
            // nickname alone is centered against the avatar.
            if (item.showAvatar) {
                constraintSet.connect(binding.secondaryText.id, ConstraintSet.START, binding.avatar.id, ConstraintSet.END, dpToPx(11))
                if (item.showSignature) {
                    // Old vertical anchors are cleared before new ones are connected, so
                    // constraints from a previous layout don't remain.
                    constraintSet.clear(binding.secondaryText.id, ConstraintSet.TOP)
                    constraintSet.clear(binding.secondaryText.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(binding.secondaryText.id, ConstraintSet.TOP, binding.avatar.id, ConstraintSet.TOP)
                    constraintSet.connect(binding.tertiaryText.id, ConstraintSet.TOP, binding.secondaryText.id, ConstraintSet.BOTTOM, dpToPx(6))
                    constraintSet.connect(binding.tertiaryText.id, ConstraintSet.BOTTOM, binding.avatar.id, ConstraintSet.BOTTOM)
                } else {
                    constraintSet.clear(binding.secondaryText.id, ConstraintSet.TOP)
                    constraintSet.clear(binding.secondaryText.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(binding.secondaryText.id, ConstraintSet.TOP, binding.avatar.id, ConstraintSet.TOP)
                    constraintSet.connect(binding.secondaryText.id, ConstraintSet.BOTTOM, binding.avatar.id, ConstraintSet.BOTTOM)
                }
            } else {
                // Without an avatar, the nickname starts 13dp from the parent's start, and its
                // vertical anchors are reset.
                constraintSet.connect(binding.secondaryText.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPx(13))
                constraintSet.clear(binding.secondaryText.id, ConstraintSet.TOP)
                constraintSet.clear(binding.secondaryText.id, ConstraintSet.BOTTOM)
                // With a signature, the nickname sits 15dp below the top and the signature follows
                // 6dp under it, with its bottom anchor cleared so it is not pulled down. Otherwise
                // the nickname is centered vertically in the parent.
                if (item.showSignature) {
                    constraintSet.connect(binding.secondaryText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(15))
                    constraintSet.clear(binding.tertiaryText.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(binding.tertiaryText.id, ConstraintSet.TOP, binding.secondaryText.id, ConstraintSet.BOTTOM, dpToPx(6))
                } else {
                    constraintSet.connect(binding.secondaryText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.connect(binding.secondaryText.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }
            }

            constraintSet.applyTo(binding.root)

            // Set after applyTo, because applyTo writes each child's visibility from the cloned
            // set and would replace values set before it.
            binding.avatar.visibility = if (item.showAvatar) View.VISIBLE else View.GONE
            binding.tertiaryText.visibility = if (item.showSignature) View.VISIBLE else View.GONE

            // Listeners are reassigned on every bind, so a recycled row reports the item it now
            // shows; a null callback makes the tap do nothing.
            binding.root.setOnClickListener { onUserClick?.invoke(item) }
            binding.primaryText.setOnClickListener { onActionClick?.invoke(item) }
        }
    }
}
