/*
 * Shows travel products as cards whose cover height follows the image's own aspect ratio. The
 * adapter diffs items by id, or by their displayed fields when neither item has a positive id.
 * Each holder binds the title, price, tag and click, then loads the cover. The bound cover model
 * is recorded in boundUrl, and every deferred step (the post and the Glide callbacks) compares
 * against it so that results arriving after a rebind or recycle are dropped. onViewRecycled calls
 * reset, which clears boundUrl and the pending Glide target.
 */
package com.dx.show.app.adapter

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback as diffCallbackOf
import com.dx.show.app.core.util.clearGlide
import com.dx.show.app.core.util.isViewAlive
import com.dx.show.databinding.ItemLifeTravelProductBinding
import kotlin.math.roundToInt
import app.model.LifeTravelProduct
import app.resources.DrawableIds
import app.logging.setDebouncedClickListener

/**
 * If either item has a positive id, only ids decide identity, so old id 0 and new id 5 are
 * different items. When both ids are 0 or below, sortIndex, title, coverUrl and coverRes must all
 * match.
 */
class LifeTravelAdapter(
    private val onItemClick: ((LifeTravelProduct) -> Unit)? = null
) : BaseDiffListAdapter<LifeTravelProduct, LifeTravelAdapter.LifeTravelViewHolder>(
    diffCallbackOf({ oldItem: LifeTravelProduct, newItem: LifeTravelProduct ->
        if (oldItem.id > 0L || newItem.id > 0L) {
            oldItem.id == newItem.id
        } else {
            oldItem.sortIndex == newItem.sortIndex &&
                oldItem.title == newItem.title &&
                oldItem.coverUrl == newItem.coverUrl &&
                oldItem.coverRes == newItem.coverRes
        }
    })
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LifeTravelViewHolder {
        val binding = ItemLifeTravelProductBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LifeTravelViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: LifeTravelViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: LifeTravelViewHolder) {
        holder.reset()
        // reset runs before the superclass call, so boundUrl is emptied and the Glide target
        // released before the holder returns to the pool.
        super.onViewRecycled(holder)
    }

    class LifeTravelViewHolder(
        private val binding: ItemLifeTravelProductBinding,
        private val onItemClick: ((LifeTravelProduct) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            private const val GONE = View.GONE

            // Cover width/height ratio used when the image size is unknown
            private const val DEFAULT_RATIO = 1.7375886f
        }

        /**
         * Text form of the cover model currently bound (a URL or a resource id), empty when none;
         * deferred callbacks compare against it to tell that the holder has moved on.
         */
        private var boundUrl: String = ""
        /**
         * Target of the load in flight, kept so a rebind or recycle can clear it.
         */
        private var imageTarget: CustomTarget<Drawable>? = null

        fun bind(item: LifeTravelProduct) {
            loadCover(item)

            binding.tvTitle.text = item.title
            binding.tvTitle.visibility = if (item.title.isBlank()) GONE else View.VISIBLE

            binding.tvPriceInfo.visibility = if (item.price.isBlank()) GONE else View.VISIBLE
            if (item.price.isBlank().not()) {
                binding.tvPriceInfo.text = formatPrice(item.price)
            }

            binding.tvTag.text = item.tag
            binding.tvTag.visibility = if (item.tag.isBlank()) GONE else View.VISIBLE

            binding.root.setDebouncedClickListener {
                // Skips clicks on a holder no longer tied to an adapter position; the item passed
                // is the one captured at this bind.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(item)
                }
            }
        }

        /**
         * Clears the old load and image, then uses coverUrl, falls back to coverRes when the URL
         * is blank, and uses nothing when coverRes is 0. If a width is known now, the height is
         * reserved at DEFAULT_RATIO. The actual load waits for a post so layout can supply a
         * width, and it is skipped if the holder was rebound meanwhile or still has no width.
         */
        private fun loadCover(item: LifeTravelProduct) {
            clearTarget()
            binding.ivCover.scaleType = ImageView.ScaleType.FIT_CENTER
            binding.ivCover.setImageDrawable(null)

            val modelValue = item.coverUrl.ifBlank { null } ?: item.coverRes.takeIf { it != 0 }
            boundUrl = modelValue?.toString().orEmpty()
            val measuredWidth = binding.ivCover.width.takeIf { it > 0 }
                ?: binding.root.width.takeIf { it > 0 }
            if (measuredWidth != null) {
                setCoverHeight(binding.ivCover, measuredWidth, DEFAULT_RATIO)
            }
            if (modelValue == null) {
                binding.ivCover.setImageResource(DrawableIds.coverPlaceholder)
                return
            }

            binding.ivCover.post {
                if (boundUrl != modelValue.toString()) return@post
                val width = binding.ivCover.width.takeIf { it > 0 } ?: binding.root.width.takeIf { it > 0 }
                if (width == null) return@post
                loadImage(modelValue, boundUrl, width)
            }
        }

        /**
         * Loads at original size so the drawable's intrinsic size gives the true ratio; for
         * example, a 1200x600 image shown at width 900 gets height 900 / 2.0 = 450.
         */
        private fun loadImage(model: Any, expectedUrl: String, width: Int) {
            if (boundUrl != expectedUrl) return
            clearTarget()
            if (!binding.ivCover.isViewAlive()) return
            imageTarget = object : CustomTarget<Drawable>(
                Target.SIZE_ORIGINAL,
                Target.SIZE_ORIGINAL
            ) {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // A result for a model this holder no longer shows is ignored.
                    if (boundUrl != expectedUrl) return
                    val ratio = computeRatio(resource)
                    setCoverHeight(binding.ivCover, width, ratio)
                    binding.ivCover.setImageDrawable(resource)
                }

                // Glide may reuse the resource after clearing, so the view drops it here.
                override fun onLoadCleared(placeholder: Drawable?) {
                    binding.ivCover.setImageDrawable(null)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // 1) 过期回调直接忽略，避免复用后误刷新
                    if (boundUrl != expectedUrl) return

                    // 2) 显式用错误图兜底，避免视图保持旧占位
                    setCoverHeight(binding.ivCover, width, DEFAULT_RATIO)
                    binding.ivCover.setImageDrawable(errorDrawable)
                }
            }
            Glide.with(binding.ivCover)
                .load(model)
                .error(DrawableIds.coverPlaceholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageTarget!!)
        }

        /**
         * Emptying boundUrl first makes any callback or post still queued for the old item fail
         * its match check.
         */
        fun reset() {
            boundUrl = ""
            clearTarget()
            binding.ivCover.setImageDrawable(null)
        }

        private fun clearTarget() {
            imageTarget?.let { binding.root.context.clearGlide(it) }
            imageTarget = null
        }

        /**
         * Wraps the price as "￥<price>起" and shrinks only the first and last characters to 0.67
         * size; for example, "199" gives "￥199起" with just ￥ and 起 reduced.
         */
        private fun formatPrice(price: String): SpannableString {
            val fullPrice = "￥${price}起"
            val span = SpannableString(fullPrice)
            span.setSpan(RelativeSizeSpan(0.67f), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(RelativeSizeSpan(0.67f), fullPrice.lastIndex, fullPrice.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            return span
        }

        /**
         * Drawables without an intrinsic size report -1, so they, and any zero size, fall back to
         * DEFAULT_RATIO.
         */
        private fun computeRatio(drawable: Drawable): Float {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            return if (width > 0 && height > 0) {
                width.toFloat() / height.toFloat()
            } else {
                DEFAULT_RATIO
            }
        }

        /**
         * Height is width divided by ratio, rounded and at least 1 px, so width 1000 with ratio
         * 2.5 gives 400. A non-positive ratio uses DEFAULT_RATIO instead.
         */
        private fun setCoverHeight(imageView: ImageView, width: Int, ratio: Float) {
            val safeRatio = if (ratio > 0f) ratio else DEFAULT_RATIO
            val params = imageView.layoutParams
            params.height = (width / safeRatio).roundToInt().coerceAtLeast(1)
            imageView.layoutParams = params
        }
    }
}
