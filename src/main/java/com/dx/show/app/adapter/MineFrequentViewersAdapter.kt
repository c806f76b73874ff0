/*
 * Feeds a RecyclerView a mixed list of section headers and frequent-viewer rows. getItemViewType
 * maps each item's class to 0 or 1, which onCreateViewHolder uses to inflate a header or viewer
 * layout, and onBindViewHolder casts the holder back on the same basis. Viewer rows style their
 * action button by follow state and hide their trailing dot on the last viewer, which a forward
 * scan of later items decides. Taps are passed to the two constructor callbacks along with the
 * row's item, and list updates are matched with headers by title and viewers by id.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.model.FrequentViewerItem
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.ResourceIds2
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemMineFrequentViewerBinding
import com.dx.show.databinding.ItemMineHistorySectionBinding
import com.dx.show.ui.widgets.AvatarView

class MineFrequentViewersAdapter(
    private val onActionClick: (FrequentViewerItem.ContentItem) -> Unit,
    private val onProfileClick: (FrequentViewerItem.ContentItem) -> Unit
) : BaseDiffAdapter<FrequentViewerItem, RecyclerView.ViewHolder>(
    createDiffCallback(
        areItemsTheSame = { oldItem, newItem ->
            val oldSection = oldItem as? FrequentViewerItem.SectionItem
            val newSection = newItem as? FrequentViewerItem.SectionItem
            if (oldSection != null && newSection != null) {
                // Two headers count as the same item when their titles are equal.
                oldSection.title == newSection.title
            } else {
                // If either side is not a header, both must be viewer items with equal ids, so a
                // header compared with a viewer is never the same item.
                val oldContent = oldItem as? FrequentViewerItem.ContentItem
                val newContent = newItem as? FrequentViewerItem.ContentItem
                oldContent != null && newContent != null && oldContent.id == newContent.id
            }
        }
    )
) {

    companion object {}

    override fun getItemViewType(position: Int): Int {
        // The numbers 0 and 1 must agree with the cases in onCreateViewHolder.
        return when (getItem(position)) {
            is FrequentViewerItem.SectionItem -> 0
            is FrequentViewerItem.ContentItem -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any view type other than 0 inflates the viewer row.
            0 -> SectionViewHolder(
                ItemMineHistorySectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )

            else -> ViewerViewHolder(
                ItemMineFrequentViewerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts depend on getItemViewType and onCreateViewHolder agreeing; a header bound to a
        // viewer holder would throw ClassCastException.
        when (val item = getItem(position)) {
            is FrequentViewerItem.SectionItem -> (holder as SectionViewHolder).bindHeader(item)
            is FrequentViewerItem.ContentItem -> (holder as ViewerViewHolder).bindViewer(
                item = item,
                isLastContent = isLastViewer(position),
                onActionClick = { onActionClick(item) },
                onProfileClick = { onProfileClick(item) }
            )
        }
    }

    class SectionViewHolder(
        private val binding: ItemMineHistorySectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bindHeader(item: FrequentViewerItem.SectionItem) {
            binding.titleTextView.setText(item.title)
        }
    }

    class ViewerViewHolder(
        private val binding: ItemMineFrequentViewerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bindViewer(
            item: FrequentViewerItem.ContentItem,
            isLastContent: Boolean,
            onActionClick: () -> Unit,
            onProfileClick: () -> Unit
        ) {
            val context = binding.root.context
            binding.avatarView.setAvatar(item.avatarUrl, item.avatarRes)
            binding.nameTextView.setText(item.nickname)
            // The action button text switches between the followed and follow strings.
            binding.rankTextView.setText(
                context.getString(if (item.followed) ResourceIds2.followedActionText else ResourceIds2.followActionText)
            )
            // Both branches set background, tint and text color, so a recycled holder keeps none
            // of its previous state.
            if (item.followed) {
                binding.rankTextView.background =
                    AppCompatResources.getDrawable(context, DrawableIds.followedActionBackground)
                // Clearing the tint lets the drawable show its own colors.
                binding.rankTextView.backgroundTintList = null
                binding.rankTextView.setTextColor(context.getColor(ColorIds.followedActionTextColor))
            } else {
                binding.rankTextView.background =
                    AppCompatResources.getDrawable(context, DrawableIds.followActionBackground)
                binding.rankTextView.backgroundTintList = null
                binding.rankTextView.setTextColor(context.getColor(ColorIds.followActionTextColor))
            }
            // For [Section, A, B, Section], B is the last viewer because only a header follows it,
            // so its dot is hidden while A's is shown.
            binding.viewDot.isVisible = !isLastContent
            // Avatar, name and whole row open the profile, while the action button alone triggers
            // the follow action. Each bind replaces the previous listeners.
            binding.avatarView.setOnClickListener { onProfileClick() }
            binding.nameTextView.setOnClickListener { onProfileClick() }
            binding.rankTextView.setOnClickListener { onActionClick() }
            binding.root.setOnClickListener { onProfileClick() }
        }
    }

    // True when no viewer item follows the given position.
    private fun isLastViewer(position: Int): Boolean {
        // At the final position the range is empty and the method returns true. Each call scans
        // the rest of the list, so the cost grows with the items after the position.
        for (index in position + 1 until itemCount) {
            if (getItem(index) is FrequentViewerItem.ContentItem) return false
        }
        return true
    }
}
