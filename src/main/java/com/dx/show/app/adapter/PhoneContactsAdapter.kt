/*
 * Lists phone contacts under letter headers, built from a mixed list of Section and User items.
 * Section items use view type 1 and User items use view type 2, and onCreateViewHolder inflates
 * the matching layout for each. findSectionPosition maps a letter to its header row, which lets a
 * caller scroll to that header. Tapping a row's invite label hands the contact's nickname to the
 * optional onActionClick.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemContactsSectionBinding
import com.dx.show.databinding.ItemPhoneContactInviteBinding
import app.model.ContactUserListItem as PhoneContactListItem
import app.resources.StringIds

class PhoneContactsAdapter(private val onActionClick: ((String) -> Unit)? = null) : BaseDiffAdapter<PhoneContactListItem, RecyclerView.ViewHolder>(
    createDiffCallback({ oldItem: PhoneContactListItem, newItem: PhoneContactListItem ->
        if (oldItem is PhoneContactListItem.User && newItem is PhoneContactListItem.User) {
            // Two users count as the same entry when both nickname and letter match. A Section and
            // a User are never the same entry.
            oldItem.item.nickname == newItem.item.nickname && oldItem.letter == newItem.letter
        } else if (oldItem is PhoneContactListItem.Section && newItem is PhoneContactListItem.Section) {
            oldItem.letter == newItem.letter
        } else {
            false
        }
    })
) {
    // A linear scan that returns the first header with this letter, or -1 if there is none. For
    // example, with [Section "A", User, Section "B"] the letter "B" returns 2.
    fun findSectionPosition(letter: String): Int {
        for (i in items.indices) {
            val item = items[i]
            if (item is PhoneContactListItem.Section && item.letter == letter) {
                return i
            }
        }
        return -1
    }

    // onCreateViewHolder treats any type other than 1 as a user row, so these two numbers must
    // stay in step with it.
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is PhoneContactListItem.Section) {
            return 1
        }
        if (item is PhoneContactListItem.User) {
            return 2
        }
        throw NoWhenBranchMatchedException()
    }

    // The casts hold only because getItemViewType chose the holder class from the same item type.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item is PhoneContactListItem.Section) {
            (holder as SectionViewHolder).bind(item)
        } else if (item is PhoneContactListItem.User) {
            (holder as UserViewHolder).bind(item.item.nickname)
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 1) {
            val binding = ItemContactsSectionBinding.inflate(inflater, parent, false)
            return SectionViewHolder(binding)
        } else {
            val binding = ItemPhoneContactInviteBinding.inflate(inflater, parent, false)
            return UserViewHolder(binding, onActionClick)
        }
    }

    // Passes the list straight to the base class's submitItems.
    fun submitList(newItems: List<PhoneContactListItem>) {
        submitItems(newItems)
    }

    class SectionViewHolder(private val binding: ItemContactsSectionBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        fun bind(item: PhoneContactListItem.Section) {
            binding.label.setText(item.letter)
        }
    }

    class UserViewHolder(private val binding: ItemPhoneContactInviteBinding, private val onActionClick: ((String) -> Unit)?) : RecyclerView.ViewHolder(binding.getRoot()) {

        /**
         * Only the nickname is bound. The name view shows the invite label and acts as the button,
         * and it passes this nickname to onActionClick.
         */
        fun bind(name: String) {
            val context = binding.getRoot().getContext()
            binding.nickname.text = name
            binding.name.text = ContextCompat.getString(context, StringIds.inviteLabel)
            binding.name.setOnClickListener { _ -> onActionClick?.invoke(name) }
        }
    }

    companion object
}
