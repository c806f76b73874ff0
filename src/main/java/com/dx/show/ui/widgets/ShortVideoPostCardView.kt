package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import app.logging.load
import app.model.PostItem
import com.dx.show.databinding.ViewShortVideoPostCardBinding

/**
 * One short-video card of a post grid: cover, title, author and, when asked, the like count and
 * a remove action in the badge slot.
 */
class ShortVideoPostCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val binding = ViewShortVideoPostCardBinding.inflate(LayoutInflater.from(context), this, true)

    fun bindItem(
        item: PostItem,
        allowActionSlot: Boolean = false,
        onRemoveClick: ((PostItem) -> Unit)? = null,
        showLikeCount: Boolean = false,
    ) {
        binding.coverImage.load(item.imageUrl.ifBlank { item.imageRes }, item.imageRes, item.imageRes)
        binding.titleText.text = item.title
        binding.authorText.text = item.nickname
        binding.likeCountText.isVisible = showLikeCount
        binding.likeCountText.text = item.likedCount.toString()
        binding.badge.isVisible = allowActionSlot && onRemoveClick != null
        binding.badge.setOnClickListener { onRemoveClick?.invoke(item) }
    }
}
