/*
 * Renders a user's feed posts in a RecyclerView, with each post showing its time, its text and
 * either an image grid or a single video cover. Rows count as the same post when both ids are
 * non-blank and equal; if either id is blank, the publish time and content must match instead.
 * Each view holder owns a nested image adapter and its spacing decoration, both set up once at
 * creation. On each bind the holder refills its text, media and click handler from the current
 * post.
 */
package com.dx.show.app.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.moments.model.setImageGridSpans
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallbackOf
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.model.SocialMediaContent
import com.dx.show.app.model.MomentFeedItem
import com.dx.show.databinding.ItemUserSocialPostBinding

/**
 * 用户动态列表：使用 [ItemUserSocialPostBinding] 布局，渲染图格或视频封面。
 */
class UserSocialPostAdapter :
    BaseDiffListAdapter<MomentFeedItem, UserSocialPostAdapter.UserSocialPostViewHolder>(
        // 两条都有 id 时按 id 比较，否则按发布时间与内容比较
        diffCallbackOf({ oldItem: MomentFeedItem, newItem: MomentFeedItem ->
            when {
                oldItem.id.isNotBlank() && newItem.id.isNotBlank() -> oldItem.id == newItem.id
                else -> oldItem.publishTime == newItem.publishTime && oldItem.content == newItem.content
            }
        })
    ) {

    /** 点击整条帖子卡片时的回调 */
    var onItemClickListener: ((MomentFeedItem) -> Unit)? = null

    // Inflates without attaching to the parent, because RecyclerView adds the row view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserSocialPostViewHolder {
        val binding = ItemUserSocialPostBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserSocialPostViewHolder(binding)
    }

    override fun onBindViewHolder(holder: UserSocialPostViewHolder, position: Int) {
        // The listener is read at bind time, so a change to onItemClickListener only reaches rows
        // bound after the change.
        holder.bindClickable(getItem(position), onItemClickListener)
    }

    class UserSocialPostViewHolder constructor(
        val binding: ItemUserSocialPostBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each holder keeps one image adapter for its whole life and refills it on every bind
         * instead of creating a new one.
         */
        private val imageAdapter = UserSocialImageAdapter()

        init {
            binding.rvImages.let { recyclerView ->
                recyclerView.setImageGridSpans(0)
                recyclerView.adapter = imageAdapter
                // Adds the spacing decoration only when the nested list has none, so it is never
                // stacked twice.
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(ImageSpacingDecoration())
                }
            }
        }

        fun bind(post: MomentFeedItem) {
            // Falls back to the raw publishTime when there is no display form.
            binding.subtitle.text = post.displayPublishTime ?: post.publishTime

            // The trimmed text drives both the shown content and its visibility, so
            // whitespace-only content hides the view.
            val text = post.content.trim()
            binding.tvContent.apply {
                setFormattedText(text)
                visibility = if (text.isNotBlank()) View.VISIBLE else View.GONE
            }

            // An image grid uses the content's own lists and falls back to the post-level lists
            // when those are empty. A video cover yields one image, or none if coverImage returns
            // null.
            val mediaImages = when (val content = post.mediaContent) {
                is SocialMediaContent.ImageGrid -> SocialPostAdapter.resolveImages(
                    resList = content.imageResList.ifEmpty { post.imageResList },
                    urlList = content.imageUrlList.ifEmpty { post.imageUrlList }
                )
                is SocialMediaContent.VideoCover -> {
                    listOfNotNull(SocialPostAdapter.coverImage(content))
                }
            }
            binding.rvImages.visibility = if (mediaImages.isNotEmpty()) View.VISIBLE else View.GONE
            imageAdapter.setImages(
                resIds = mediaImages,
                urls = mediaImages,
            ) {
                // Sets the grid span count inside the callback, sized to the number of images.
                binding.rvImages.setImageGridSpans(mediaImages.size)
            }
        }

        fun bindClickable(post: MomentFeedItem, onItemClick: ((MomentFeedItem) -> Unit)?) {
            bind(post)
            // Replaces the handler on every bind so a recycled holder reports the post it now
            // shows.
            binding.root.setOnClickListener {
                onItemClick?.invoke(post)
            }
        }
    }

    class ImageSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return

            val layoutManager = parent.layoutManager
            // Falls back to three columns when the layout manager is not a GridLayoutManager.
            val spanCount = (layoutManager as? GridLayoutManager)?.spanCount ?: 3
            // Converts 7dp to pixels, so a density of 2 gives 14.
            val spacing = (7 * view.resources.displayMetrics.density).toInt()

            // This treats every item as taking one span. With 3 columns and a spacing of 14, the
            // left/right insets are 0/10, 4/5 and 9/0, so the outer edges stay flush.
            val column = position % spanCount
            // 均分间距算法：保证两列及以上的总间距平均分配，且首尾列不留死边距
            outRect.left = spacing * column / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount

            // The first row gets no top gap. Each later row gets one full spacing above it.
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
