/*
 * Shows a grid of post images, loading each cell from a local preview, a URL or a resource id,
 * with an optional "+N" overlay, video badge and delete button. The constructor and submitItems
 * store the displayed items, the list handed to click callbacks and the click callback.
 * onBindViewHolder passes all three to SocialImageViewHolder.bind on each bind. Clicks report a
 * position clamped into the callback list, delete clicks report the bound item, and image load
 * outcomes go to onImageLoadResult per item.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.util.LocalMediaPreview
import app.logging.loadCenterCropWithCallbacks
import app.model.SocialImageItem
import app.resources.DrawableIds
import com.dx.show.databinding.ItemSocialPostImageBinding

/**
 * 动态列表图片网格适配器
 *
 * 用于展示动态中的图片，支持点击回调和删除按钮
 *
 * @property items 图片数据列表
 * @property sourceImageList 原始图片列表（点击回调时传递的完整列表）
 * @property onItemClick 点击回调，参数为点击的位置索引和原始图片列表
 */
class SocialImageAdapter(
    items: List<SocialImageItem>,
    sourceImageList: List<SocialImageItem> = items,
    private var onItemClick: ((position: Int, images: List<SocialImageItem>) -> Unit)? = null,
    private val showDeleteButton: Boolean = false,
    private val onDeleteClick: ((position: Int, item: SocialImageItem) -> Unit)? = null,
    private val onImageLoadResult: ((item: SocialImageItem, success: Boolean, reason: String?) -> Unit)? = null
) : RecyclerView.Adapter<SocialImageAdapter.SocialImageViewHolder>() {

    /**
     * toList copies the incoming list, so later changes to the caller's list do not alter what
     * getItemCount and onBindViewHolder read.
     */
    private var items: List<SocialImageItem> = items.toList()
    /**
     * Stored as given, without a copy; this is the list click callbacks receive.
     */
    private var sourceImageList: List<SocialImageItem> = sourceImageList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialImageViewHolder {
        val binding = ItemSocialPostImageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SocialImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SocialImageViewHolder, position: Int) {
        val item = items[position]
        // An empty source list falls back to the displayed items, so clicks still get a list to
        // index into.
        holder.bind(
            item,
            position,
            sourceImageList.ifEmpty { items },
            onItemClick,
            showDeleteButton,
            onDeleteClick,
            onImageLoadResult
        )
    }

    /**
     * 提交列表数据并刷新
     */
    fun submitItems(
        items: List<SocialImageItem>,
        sourceImageList: List<SocialImageItem> = items,
        onItemClick: ((position: Int, images: List<SocialImageItem>) -> Unit)? = this.onItemClick,
        commitCallback: (() -> Unit)? = null
    ) {
        // The source list defaults to the new items, and the click callback defaults to the
        // current one, so omitting it keeps the old listener while passing null removes it.
        this.items = items.toList()
        this.sourceImageList = sourceImageList
        this.onItemClick = onItemClick
        // Runs after the fields are replaced but before the rebind, so it sees the new data while
        // the views still show the old cells.
        commitCallback?.invoke()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    class SocialImageViewHolder(
        private val binding: ItemSocialPostImageBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: SocialImageItem,
            position: Int,
            sourceImageList: List<SocialImageItem>,
            onItemClick: ((position: Int, images: List<SocialImageItem>) -> Unit)?,
            showDeleteButton: Boolean,
            onDeleteClick: ((position: Int, item: SocialImageItem) -> Unit)?,
            onImageLoadResult: ((item: SocialImageItem, success: Boolean, reason: String?) -> Unit)?
        ) {
            // 编辑模式下的本地路径使用本地预览，否则依次使用图片地址和图片资源
            val imageTarget: Any? = if (showDeleteButton && item.imageUrl.startsWith("/")) {
                // Taken only in delete-button mode and only for paths starting with "/"; other
                // items use the URL or resource branch.
                LocalMediaPreview.create(
                    context = binding.root.context,
                    path = item.imageUrl,
                    isVideo = item.isVideo
                )
            } else {
                // A blank URL falls back to imageRes, and an imageRes of 0 leaves the model null.
                item.imageUrl.takeIf { it.isNotBlank() }
                    ?: item.imageRes.takeIf { it != 0 }
            }
            // Placeholder and error both use the same drawable; success and failure are reported
            // with the bound item, and failure also carries the reason text.
            binding.coverImage.loadCenterCropWithCallbacks(
                model = imageTarget,
                placeholder = DrawableIds.imagePlaceholder,
                error = DrawableIds.imagePlaceholder,
                onSuccess = { onImageLoadResult?.invoke(item, true, null) },
                onFail = { reason: String? -> onImageLoadResult?.invoke(item, false, reason) }
            )

            // 显示/隐藏 "+N" 文本
            val showOverlay = item.remainCount > 0
            // Overlay image and caption share one condition, e.g. remainCount 3 shows both with
            // "+3", and 0 hides both with empty text.
            binding.thumbImage.isVisible = showOverlay
            binding.captionText.isVisible = showOverlay
            binding.captionText.text = if (showOverlay) "+${item.remainCount}" else ""

            binding.badgeImage.isVisible = item.isVideo
            binding.containerLayout.isVisible = showDeleteButton

            binding.root.setOnClickListener {
                // Prefers the live adapter position, since the cell may have moved since this
                // bind, and falls back to the bound position when detached.
                val currentPosition = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: position
                // Clamps into the callback list, e.g. position 5 with 3 source images gives 2;
                // with an empty list lastIndex is -1, so no callback fires.
                val safePosition = currentPosition.coerceAtMost(sourceImageList.lastIndex)
                if (safePosition >= 0) {
                    onItemClick?.invoke(safePosition, sourceImageList)
                }
            }
            binding.containerLayout.setOnClickListener {
                // Unlike the item click, this position is not clamped and is paired with the item
                // captured at bind time.
                onDeleteClick?.invoke(
                    bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: position,
                    item
                )
            }
        }
    }
}
