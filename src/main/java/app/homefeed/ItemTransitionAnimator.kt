/*
 * Plays two transitions: it shrinks and fades a list view into the bottom-left corner of its
 * parent, and it shrinks a playback view onto a feed item's rectangle. Partway through the second
 * one, it swaps to a copy of that item drawn in the container's overlay. The container comes from
 * a provider that is called on every use, so a null container makes an animation end at once
 * through onEnd. animateIn converts the rectangle into container coordinates, copies the item into
 * the single overlay binding, and then animates while re-aligning that copy every frame. The
 * binding is inflated once in init and dropped by releaseViews, after which animateIn always ends
 * immediately.
 */
package app.homefeed

import android.graphics.Rect
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.dx.show.databinding.ItemHomeFeedBinding

/**
 * ItemTransitionAnimator
 *
 * 功能：
 * - 过渡动画核心
 * - 对视图做缩放/平移动画，并可在容器 overlay 上显示 item 的副本
 */
class ItemTransitionAnimator(
    private val containerViewProvider: () -> View?,
    prepareItemOverlay: Boolean
) {

    /**
     * Keeps the host with the view so clearOverlay removes the copy from the same host overlay it
     * was added to.
     */
    data class ItemTransitionOverlay(
        val host: ViewGroup,
        val view: View
    )

    /**
     * At most one overlay is attached at a time, because createOverlay clears the previous one
     * before adding.
     */
    private var overlay: ItemTransitionOverlay? = null
    /**
     * Reused by toLocalRect for getLocationOnScreen results: index 0 is x and index 1 is y.
     */
    private val location = IntArray(2)
    private var suppressed = false

    /**
     * Non-null only when prepareItemOverlay was true and releaseViews has not yet run.
     */
    private var overlayBinding: ItemHomeFeedBinding? = null

    init {
        if (prepareItemOverlay) {
            // With prepareItemOverlay true, the provider must already return a ViewGroup here, or
            // construction throws on the cast.
            val host = containerViewProvider() as ViewGroup
            // Inflated with the host's layout params but not attached; createOverlay later adds it
            // to host.overlay.
            overlayBinding = ItemHomeFeedBinding.inflate(
                LayoutInflater.from(host.context),
                host,
                false
            )
        }
    }

    /** 标记为抑制状态 */
    fun suppress() {
        // Only stores the flag; none of the animations here read it, so callers check
        // isSuppressed.
        suppressed = true
    }

    fun isSuppressed(): Boolean = suppressed

    /** 清除抑制状态 */
    fun unsuppress() {
        suppressed = false
    }

    /**
     * 将 listView 缩小并淡出到容器左下角。
     * 容器不可用或 listView 高度为 0 时直接 onEnd，不执行动画。
     */
    fun animateOut(
        listView: View,
        onProgress: (Float) -> Unit,
        onEnd: () -> Unit
    ) {
        // A missing container finishes immediately with no progress callbacks.
        val container = containerViewProvider() ?: run { onEnd(); return }
        val startH = listView.height
        if (startH <= 0) { onEnd(); return }

        // Clears any running animation and leftover transforms so the translations below start
        // from the layout position; pivot 0 keeps the top-left corner fixed while scaling.
        resetView(listView)
        listView.pivotX = 0f
        listView.pivotY = 0f

        val startX = -listView.left.toFloat()
        // Puts the shrunk view's bottom at the container's bottom: container 2000 and startH 1500
        // give 2000 - 120 = 1880, or 0 if the container is shorter than the scaled height.
        val targetTop = (container.height - startH * 0.08f).coerceAtLeast(0f)
        val startY = targetTop - listView.top

        listView.animate()
            .translationX(startX)
            .translationY(startY)
            .scaleX(0.08f)
            .scaleY(0.08f)
            .alpha(0f)
            .setDuration(240)
            .setInterpolator(INTERPOLATOR)
            .setUpdateListener { v -> onProgress(v.animatedFraction) }
            .withEndAction {
                // The view's animator is reused across animations, so its update listener is
                // removed to stop it firing on later ones.
                listView.animate().setUpdateListener(null)
                onEnd()
            }
            .start()
    }

    /**
     * 播放页缩放到 item 所在位置，并在动画后段切换为 item overlay。
     * targetRect 为空或无法构建 overlay 时直接 onEnd，不执行动画。
     */
    fun animateIn(
        playbackView: View,
        itemTransitionTarget: HomeFeedItemTransitionTarget,
        onProgress: (Float) -> Unit,
        onEnd: () -> Unit
    ) {
        // Either a degenerate rectangle or an unavailable overlay skips the animation and only
        // calls onEnd.
        val targetRect = toLocalRect(itemTransitionTarget.windowRect) ?: run { onEnd(); return }
        val overlayView = createOverlay(itemTransitionTarget.itemView, targetRect) ?: run { onEnd(); return }
        animateToTarget(playbackView, targetRect, overlayView, onProgress, onEnd)
    }

    // ================= 工具方法 =================

    private fun toLocalRect(rect: Rect): RectF? {
        val container = containerViewProvider() ?: return null
        // The rectangle is shifted by the container's screen position and clamped to its bounds;
        // left 100 with the container at x 40 gives 60.
        container.getLocationOnScreen(location)
        val left = (rect.left - location[0])
            .toFloat()
            .coerceIn(0f, container.width.toFloat())
        val top = (rect.top - location[1])
            .toFloat()
            .coerceIn(0f, container.height.toFloat())
        val right = (rect.right - location[0])
            .toFloat()
            .coerceIn(0f, container.width.toFloat())
        val bottom = (rect.bottom - location[1])
            .toFloat()
            .coerceIn(0f, container.height.toFloat())
        // A rectangle entirely outside the container clamps to zero width or height and yields
        // null.
        if (right <= left || bottom <= top) return null
        return RectF(left, top, right, bottom)
    }

    /**
     * 创建动画 Overlay：把指定 item 的图片与文字内容复制到动画层。
     *
     * 说明：
     * - 复制 cover / avatar / favorite 图片以及两行文字
     * - overlay 初始 alpha=0，布局到 targetRect
     */
    private fun createOverlay(
        itemView: View,
        targetRect: RectF
    ): View? {
        val host = containerViewProvider() as? ViewGroup ?: return null
        val overlayBinding = overlayBinding ?: return null

        // The root is reused on every transition, so the previous copy and any transform left by
        // alignOverlay are cleared first.
        clearOverlay()
        resetView(overlayBinding.root)

        // itemView must contain the item layout's views, or bind throws.
        val sourceBinding = ItemHomeFeedBinding.bind(itemView)

        copyImage(sourceBinding.ivCover, overlayBinding.ivCover)
        copyImage(sourceBinding.avatarView, overlayBinding.avatarView)
        copyImage(sourceBinding.badgeImage, overlayBinding.badgeImage)

        overlayBinding.avatarView.visibility = sourceBinding.avatarView.visibility

        overlayBinding.textSecond.text = sourceBinding.textSecond.text
        overlayBinding.textSecond.setTextColor(sourceBinding.textSecond.currentTextColor)

        overlayBinding.textFirst.text = sourceBinding.textFirst.text
        overlayBinding.textFirst.setTextColor(sourceBinding.textFirst.currentTextColor)

        // Only the start margin of the second text line is copied; both params must be
        // MarginLayoutParams.
        val sourceSecondParams = sourceBinding.textSecond.layoutParams as ViewGroup.MarginLayoutParams
        val overlaySecondParams = overlayBinding.textSecond.layoutParams as ViewGroup.MarginLayoutParams
        overlaySecondParams.marginStart = sourceSecondParams.marginStart
        overlayBinding.textSecond.layoutParams = overlaySecondParams

        val root = overlayBinding.root
        root.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        // Stays invisible until animateToTarget passes its swap threshold.
        root.alpha = 0f
        root.pivotX = 0f
        root.pivotY = 0f

        val l = targetRect.left.toInt()
        val t = targetRect.top.toInt()
        val r = targetRect.right.toInt()
        val b = targetRect.bottom.toInt()

        // Views in a ViewGroupOverlay are not laid out by the host, so the copy is sized exactly
        // to the rectangle: 60,300,360,700 gives 300×400.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(r - l, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(b - t, View.MeasureSpec.EXACTLY)
        )
        root.layout(l, t, r, b)

        host.overlay.add(root)
        overlay = ItemTransitionOverlay(host, root)

        return root
    }

    /**
     * 利用 ImageView 的 drawable.current 作为动画层渲染来源。
     *
     * 说明：
     * - newDrawable().mutate()：复制出独立的 Drawable，无法复制时直接使用 current
     */
    private fun copyImage(
        source: ImageView,
        target: ImageView
    ) {
        // For state drawables, current is the layer showing now; a source without a drawable
        // clears the target.
        val current = source.drawable?.current
        // newDrawable gives the copy its own instance, so mutations do not affect the item;
        // without a constant state the same drawable is shared.
        val drawable = current
            ?.constantState
            ?.newDrawable(source.resources)
            ?.mutate()
            ?: current
        target.setImageDrawable(drawable)
    }

    /**
     * Maps the copy's laid-out box onto the animated view's current visual box, which relies on
     * both pivots being 0; view width 1080 at scaleX 0.5 over overlay width 300 gives scaleX 1.8.
     */
    private fun alignOverlay(itemOverlay: View, animatedView: View) {
        val overlayWidth = itemOverlay.width
        val overlayHeight = itemOverlay.height
        // Skipped when the copy has no size yet, which avoids dividing by zero.
        if (overlayWidth <= 0 || overlayHeight <= 0) return

        val left = animatedView.left + animatedView.translationX
        val top = animatedView.top + animatedView.translationY
        itemOverlay.translationX = left - itemOverlay.left
        itemOverlay.translationY = top - itemOverlay.top
        itemOverlay.scaleX = animatedView.width * animatedView.scaleX / overlayWidth
        itemOverlay.scaleY = animatedView.height * animatedView.scaleY / overlayHeight
    }

    private fun clearOverlay() {
        overlay?.let { (host, view) ->
            host.overlay.remove(view)
        }
        overlay = null
        // The binding is kept after removal, so its image copies are dropped here.
        overlayBinding?.let { binding ->
            binding.ivCover.setImageDrawable(null)
            binding.avatarView.setImageDrawable(null)
            binding.badgeImage.setImageDrawable(null)
        }
    }

    /**
     * Cancels animations without running their end actions, so an onEnd pending from a cancelled
     * animation is never called.
     */
    fun resetViews(vararg targetViews: View?) {
        unsuppress()
        clearOverlay()
        targetViews.forEach { resetView(it) }
    }

    fun releaseViews(vararg targetViews: View?) {
        resetViews(*targetViews)
        // After this, createOverlay returns null and animateIn ends without animating.
        overlayBinding = null
    }

    private fun animateToTarget(
        animatedView: View,
        targetRect: RectF,
        itemOverlay: View,
        onProgress: (Float) -> Unit,
        onEnd: () -> Unit
    ) {
        val viewW = animatedView.width
        val viewH = animatedView.height
        if (viewW <= 0 || viewH <= 0) {
            // The overlay was already added by createOverlay, so it is removed before ending.
            clearOverlay()
            onEnd()
            return
        }

        resetView(animatedView)
        animatedView.pivotX = 0f
        animatedView.pivotY = 0f

        // Target size over view size with a floor of 0.04: a 300-wide rectangle over a 1080-wide
        // view gives about 0.278.
        val targetScaleX = (targetRect.width() / viewW).coerceAtLeast(0.04f)
        val targetScaleY = (targetRect.height() / viewH).coerceAtLeast(0.04f)

        val animateDuration = 280L
        // Measured in play time: 280 × 0.62 = 173.6 ms, after which the overlay and view swap
        // fully, without a cross-fade.
        val overlayFadeInThreshold = animateDuration * 0.62f

        // With pivot 0, translating by the rectangle's corner minus the layout position lands the
        // view's top-left on the rectangle.
        animatedView.animate()
            .translationX(targetRect.left - animatedView.left)
            .translationY(targetRect.top - animatedView.top)
            .scaleX(targetScaleX)
            .scaleY(targetScaleY)
            .setDuration(animateDuration)
            .setInterpolator(INTERPOLATOR)
            .setUpdateListener { v ->
                onProgress(v.animatedFraction)

                alignOverlay(itemOverlay, animatedView)

                // 播放超过阈值后显示 overlay、隐藏动画视图
                if (v.currentPlayTime >= overlayFadeInThreshold) {
                    itemOverlay.alpha = 1f
                    animatedView.alpha = 0f
                }
            }
            .withEndAction {
                animatedView.animate().setUpdateListener(null)
                // Hides the view even if no frame reached the threshold; it stays hidden until
                // resetView.
                animatedView.alpha = 0f
                clearOverlay()
                onEnd()
            }
            .start()
    }

    /**
     * Null is ignored; pivots end at 0 rather than the view's center, matching what both
     * animations expect.
     */
    fun resetView(targetView: View?) {
        targetView ?: return
        val animator = targetView.animate()
        animator.cancel()
        animator.setUpdateListener(null)
        targetView.alpha = 1f
        targetView.translationX = 0f
        targetView.translationY = 0f
        targetView.scaleX = 1f
        targetView.scaleY = 1f
        targetView.pivotX = 0f
        targetView.pivotY = 0f
    }

    /**
     * A factor above 1 decelerates more strongly than the default of 1.0; both animations share
     * this interpolator.
     */
    companion object {
        // 减速插值：开始快，结束慢
        private val INTERPOLATOR = DecelerateInterpolator(1.35f)
    }

}
