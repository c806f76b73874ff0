/*
 * Lists the detail images of a special tourism item, one image per row. Binding first shows a
 * square row with a loading view. Glide then loads the image at its original size, and the row
 * height is reset to the row width divided by the image's aspect ratio. After a success, a failure
 * or a blank url, the row's item is passed to onImageResolved. Each holder keeps its current url,
 * item and Glide target, so recycling or rebinding cancels the old request and drops late results
 * for an earlier url.
 */
package com.dx.show.app.adapter

import android.graphics.drawable.Drawable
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
import app.logging.CrashLogger
import app.resources.DrawableIds
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.clearGlide
import com.dx.show.app.core.util.isViewAlive
import com.dx.show.app.data.model.entities.SpecialTourismDetailImageVO
import com.dx.show.databinding.ItemLifeSpecialTourismDetailImageBinding
import kotlin.math.roundToInt

/** 特色旅游详情页图片项：加载前按宽度占位，加载完成后按图片宽高比设置高度 */
class LifeSpecialTourismDetailImageAdapter(
  private val onImageResolved: (SpecialTourismDetailImageVO) -> Unit,
) : BaseDiffListAdapter<SpecialTourismDetailImageVO, LifeSpecialTourismDetailImageAdapter.DetailImageViewHolder>(
  // 任一方有有效 id 时按 id 比较，否则按索引 + url 比较
  createDiffCallback({ oldItem: SpecialTourismDetailImageVO, newItem: SpecialTourismDetailImageVO ->
    if ((oldItem.id ?: 0L) > 0L || (newItem.id ?: 0L) > 0L) {
      oldItem.id == newItem.id
    } else {
      oldItem.index == newItem.index && oldItem.url == newItem.url
    }
  }),
) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailImageViewHolder {
    val binding = ItemLifeSpecialTourismDetailImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    // Screen width is passed as a fallback because a new row has width 0 until it is laid out.
    return DetailImageViewHolder(binding, parent.resources.displayMetrics.widthPixels, onImageResolved)
  }

  override fun onBindViewHolder(holder: DetailImageViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  override fun onViewRecycled(holder: DetailImageViewHolder) {
    // Cancels the Glide request before the holder is reused, so a slow result cannot land in
    // another row.
    holder.recycle()
    super.onViewRecycled(holder)
  }

  class DetailImageViewHolder(
    private val binding: ItemLifeSpecialTourismDetailImageBinding,
    private val fallbackItemWidth: Int,
    private val onImageResolved: (SpecialTourismDetailImageVO) -> Unit,
  ) : RecyclerView.ViewHolder(binding.root) {
    private var currentUrl: String = ""
    private var item: SpecialTourismDetailImageVO? = null
    private var imageTarget: CustomTarget<Drawable>? = null

    fun bind(item: SpecialTourismDetailImageVO) {
      cancelImageLoad()
      val url = item.url.orEmpty()
      currentUrl = url
      this.item = item
      binding.ivDetailImage.scaleType = ImageView.ScaleType.FIT_XY
      binding.ivDetailImage.setImageDrawable(null)
      binding.ivDetailImage.visibility = View.GONE
      binding.layoutImageLoading.visibility = View.VISIBLE
      // Uses the measured width once the row is laid out, otherwise the fallback, otherwise the
      // current display width.
      val itemWidth = binding.root.width.takeIf { it > 0 } ?: fallbackItemWidth.takeIf { it > 0 } ?: binding.root.resources.displayMetrics.widthPixels
      // Ratio 1 gives a square placeholder, for example 1080 by 1080, until the real ratio is
      // known.
      binding.root.setHeightForRatio(itemWidth, 1f)
      if (url.isBlank()) {
        // A blank url is reported as resolved at once. The row stays square, with the loading view
        // still showing.
        onImageResolved(item)
        return
      }
      loadImage(url, itemWidth)
    }

    fun recycle() {
      currentUrl = ""
      item = null
      cancelImageLoad()
      binding.ivDetailImage.setImageDrawable(null)
      binding.ivDetailImage.visibility = View.GONE
      binding.layoutImageLoading.visibility = View.GONE
    }

    private fun cancelImageLoad() {
      imageTarget?.let { binding.root.context.clearGlide(it) }
      imageTarget = null
    }

    private fun loadImage(url: String, itemWidth: Int) {
      cancelImageLoad()
      if (url != currentUrl) return
      if (!binding.root.isViewAlive()) return
      // SIZE_ORIGINAL keeps the drawable at the image's own size, so its intrinsic width and
      // height give the true ratio.
      val target = object : CustomTarget<Drawable>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
          // The result is dropped if the holder was recycled (item is null) or rebound to another
          // url since this request began.
          val liveItem = item?.takeIf { currentUrl == url } ?: return
          val aspectRatio = computeAspectRatio(resource)
          binding.root.setHeightForRatio(itemWidth, aspectRatio)
          binding.ivDetailImage.setImageDrawable(resource)
          binding.layoutImageLoading.visibility = View.GONE
          binding.ivDetailImage.visibility = View.VISIBLE
          onImageResolved(liveItem)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
          binding.ivDetailImage.setImageDrawable(null)
          binding.ivDetailImage.visibility = View.GONE
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
          // A failure still reports the item as resolved, after the row is set to a square height
          // and the error drawable is shown.
          val liveItem = item?.takeIf { currentUrl == url } ?: return
          CrashLogger.warn("loadSpecialTourismDetailImageFailed")
          binding.root.setHeightForRatio(itemWidth, 1f)
          binding.ivDetailImage.setImageDrawable(errorDrawable)
          binding.layoutImageLoading.visibility = View.GONE
          binding.ivDetailImage.visibility = View.VISIBLE
          onImageResolved(liveItem)
        }
      }
      imageTarget = target
      Glide.with(binding.root)
        .load(url)
        .error(DrawableIds.imageError)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(target)
    }

    private fun computeAspectRatio(drawable: Drawable): Float {
      val width = drawable.intrinsicWidth
      val height = drawable.intrinsicHeight
      // For example, 1080 by 540 gives 2.0. Drawables with no intrinsic size report -1, which
      // falls back to a ratio of 1.
      return if (width > 0 && height > 0) width.toFloat() / height.toFloat() else 1f
    }

    private fun ViewGroup.setHeightForRatio(itemWidth: Int, aspectRatio: Float) {
      val normalizedRatio = if (aspectRatio > 0f) aspectRatio else 1f
      // For width 1080, ratio 2.0 gives height 540 and ratio 0.5 gives 2160. coerceAtLeast keeps
      // the height at least 1 pixel.
      val targetHeight = (itemWidth / normalizedRatio).roundToInt().coerceAtLeast(1)
      val params = layoutParams
      params.height = targetHeight
      // Assigning layoutParams back makes the view request a new layout, which changing the height
      // field alone would not do.
      layoutParams = params
    }

    companion object
  }
}
