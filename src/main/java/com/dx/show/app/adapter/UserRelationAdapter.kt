/*
 * Shows a list of users with their follow relation, one row per UserRelationItem, and draws thin
 * dividers between rows through the nested decoration. The adapter inflates each row, and its bind
 * step fills in the avatar, the nickname and a status button whose text and colours depend on the
 * relation. Row taps go back out through three nullable callback properties that the host sets.
 * RelationItemDecoration is a separate class that the host must add to the RecyclerView itself.
 */
package com.dx.show.app.adapter

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.model.FollowRelation as RelationStatus
import app.model.UserRelationItem
import app.resources.ColorIds
import app.resources.StringIds
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.databinding.ItemUserRelationBinding

/**
 * Two items count as the same row when their userId matches, so a status change for one user is
 * diffed against that user's existing row.
 */
class UserRelationAdapter :
    BaseDiffAdapter<UserRelationItem, UserRelationAdapter.UserRelationViewHolder>(
        diffCallback = createDiffHelper(
            itemSame = { old, new -> old.userId == new.userId }
        )
    ) {

    // The bind closures read this property only when a click happens, so a value assigned after
    // binding still applies; while it is null, a click does nothing.
    var onActionClick: ((UserRelationItem) -> Unit)? = null
    // Receives the tapped icon view together with the row's item.
    var onMoreClick: ((View, UserRelationItem) -> Unit)? = null
    var onProfileClick: ((UserRelationItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserRelationViewHolder {
        val binding = ItemUserRelationBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return UserRelationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: UserRelationViewHolder, position: Int) {
        // The closures below capture this item, so a click reports the item as it was at the last
        // bind of this holder.
        val item = getItem(position)
        holder.bind(
            item = item,
            onActionClick = { onActionClick?.invoke(item) },
            onMoreClick = { view -> onMoreClick?.invoke(view, item) },
            onProfileClick = { onProfileClick?.invoke(item) }
        )
    }

    fun submitList(newItems: List<UserRelationItem>) {
        submitItems(newItems)
    }

    class UserRelationViewHolder(
        private val binding: ItemUserRelationBinding
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: UserRelationItem,
            onActionClick: () -> Unit,
            onMoreClick: (View) -> Unit,
            onProfileClick: () -> Unit
        ) {
            binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)

            binding.subtitle.text = item.nickname

            // When hidden, the icon cannot be tapped, so onMoreClick only fires for items with
            // showExtraAction set.
            binding.icon.isVisible = item.showExtraAction

            val ctx = binding.root.context
            // Every branch sets the text, the tint and the text colour, because recycled holders
            // would otherwise keep the previous row's styling.
            when (item.relationStatus) {
                RelationStatus.FOLLOW -> {
                    binding.title.text = ctx.getString(StringIds.follow)
                    // A null tint leaves the button's background as the layout defines it.
                    binding.title.backgroundTintList = null
                    binding.title.setTextColor(ctx.getColor(ColorIds.followText))
                }
                RelationStatus.FOLLOW_BACK -> {
                    binding.title.text = ctx.getString(StringIds.followBack)
                    binding.title.backgroundTintList = null
                    binding.title.setTextColor(ctx.getColor(ColorIds.followText))
                }
                RelationStatus.CANCEL_FOLLOW -> {
                    binding.title.text = ctx.getString(StringIds.cancelFollow)
                    // Both followed states, CANCEL_FOLLOW and MUTUAL_FOLLOW, share the filled
                    // followedBackground tint and the followedText colour.
                    binding.title.backgroundTintList = ColorStateList.valueOf(ctx.getColor(ColorIds.followedBackground))
                    binding.title.setTextColor(ctx.getColor(ColorIds.followedText))
                }
                RelationStatus.MUTUAL_FOLLOW -> {
                    binding.title.text = ctx.getString(StringIds.mutualFollow)
                    binding.title.backgroundTintList = ColorStateList.valueOf(ctx.getColor(ColorIds.followedBackground))
                    binding.title.setTextColor(ctx.getColor(ColorIds.followedText))
                }
            }

            // Listeners are set again on every bind, so a recycled view never fires a closure that
            // holds an older item.
            binding.title.setOnClickListener { onActionClick() }
            binding.icon.setOnClickListener { onMoreClick(binding.icon) }
            // The avatar and the nickname both lead to the same profile callback.
            binding.avatar.setOnClickListener { onProfileClick() }
            binding.subtitle.setOnClickListener { onProfileClick() }
        }
    }

    // getItemOffsets reserves no space and onDraw paints before the children, so each line lies
    // beneath the top edge of the next row.
    class RelationItemDecoration : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {

        private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: androidx.recyclerview.widget.RecyclerView,
            state: androidx.recyclerview.widget.RecyclerView.State
        ) {
            // A zero offset keeps the row spacing exactly as the layout sets it.
            outRect.setEmpty()
        }

        override fun onDraw(
            c: Canvas,
            parent: androidx.recyclerview.widget.RecyclerView,
            state: androidx.recyclerview.widget.RecyclerView.State
        ) {
            // Converts dp to pixels: the line is 0.5dp high and inset 13dp on each side; at
            // density 3 that is 1.5px high and spans 39px to width minus 39px.
            val density = parent.resources.displayMetrics.density
            val lineHeight = density * 0.5f
            val startX = density * 13f
            dividerPaint.color = parent.context.getColor(ColorIds.divider)
            // Only attached children are visited, so the cost grows with the number of visible
            // rows, not with the item count.
            for (index in 0 until parent.childCount) {
                val child = parent.getChildAt(index)
                val position = parent.getChildAdapterPosition(child)
                // No divider below detached items or the last item
                if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) continue
                val top = child.bottom.toFloat()
                c.drawRect(
                    startX,
                    top,
                    parent.width - startX,
                    top + lineHeight,
                    dividerPaint
                )
            }
        }
    }
}
