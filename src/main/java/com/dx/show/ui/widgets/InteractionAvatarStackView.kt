/*
 * Shows up to three round avatars in an overlapping row, or one fallback image when the list is
 * empty. setAvatars trims and stores the URLs, refreshes three pre-built children and requests
 * layout. onMeasure and onLayout then turn the count into a fixed content size and left-to-right
 * positions. urls is the state that measuring, layout and clicks all read.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import kotlin.math.min
import app.logging.dpToPx
import app.resources.DrawableIds

/**
 * 头像堆叠视图，最多显示 3 个头像
 * 
 * 特性：
 * - 根据数量（1-3个）计算内容尺寸与头像重叠间距
 * - 没有头像时在第一个视图显示 fallback 图片
 */
class InteractionAvatarStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Always three children, created once in init; a child's index here is what the click listener
     * receives.
     */
    private val avatarViews: List<AvatarView>

    private var urls: List<String> = emptyList()
    
    @DrawableRes
    private var fallbackRes: Int = DrawableIds.avatarPlaceholder

    init {
        // 预先创建最多3个头像视图，复用避免重复创建
        avatarViews = List(3) {
            AvatarView(context).apply {
                visibility = GONE
                setShapeAppearanceModel(avatarShape)
                addView(this)
            }
        }
        
        // Lets an avatar draw past the view's bounds or padding instead of being cut off.
        clipChildren = false
        clipToPadding = false
    }

    /**
     * 设置头像列表，最多取前 3 个
     */
    fun setAvatars(urls: List<String>, @DrawableRes emptyFallbackRes: Int) {
        // 截取前3个，确保不超过限制
        val newUrls = urls.take(3)
        
        // 如果内容没变，不重新设置
        if (newUrls == this.urls && fallbackRes == emptyFallbackRes && avatarViews[0].visibility == VISIBLE) {
            // An unchanged list and fallback skip both the reload and the layout pass.
            return
        }
        
        this.urls = newUrls
        fallbackRes = emptyFallbackRes
        
        updateAvatars()
        // A new count changes the measured width and the avatar size, so layout has to run again.
        requestLayout()
    }
    
    /**
     * 更新所有头像视图
     */
    private fun updateAvatars() {
        urls.forEachIndexed { index, url ->
            if (index < avatarViews.size) {
                val avatarView = avatarViews[index]
                avatarView.visibility = VISIBLE
                avatarView.setAvatar(url, fallbackRes = DrawableIds.avatarPlaceholder)
            }
        }
        
        // 隐藏多余的视图
        for (i in urls.size until avatarViews.size) {
            avatarViews[i].apply {
                visibility = GONE
                setImageDrawable(null)
            }
        }
        
        // 如果没有头像，显示 fallback 在第一个视图
        if (urls.isEmpty()) {
            avatarViews[0].apply {
                visibility = VISIBLE
                // The stored fallbackRes is used only here; avatars loaded from URLs get the
                // placeholder resource.
                setImageResource(fallbackRes)
            }
        }
    }

    /**
     * 覆盖 onMeasure，按头像数量计算固定的内容尺寸
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An empty list counts as one item because the fallback fills the first slot.
        val itemCount = urls.size.coerceIn(1, 3)

        // 计算内容宽度：单个头像 53dp；多个时 30dp + (数量-1) * 22dp
        val contentWidth = if (itemCount == 1) {
            // Widths are 53dp for one item, 52dp for two and 74dp for three, matching 30dp avatars
            // placed 22dp apart in onLayout.
            dpToPx(53)
        } else {
            val smallWidth = dpToPx(30)
            smallWidth + (itemCount - 1) * dpToPx(22)
        }
        
        // 高度固定为 53dp
        val contentHeight = dpToPx(53)
        
        // 按内容尺寸结合父容器约束设置测量尺寸
        setMeasuredDimension(
            resolveSize(contentWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
        
        // 直接在这里测量子视图，使用固定尺寸
        val avatarSize = getAvatarSize()
        // getAvatarSize reads the measured size set just above, so that call must come first.
        // Hidden children are never measured.
        val childMeasureSpec = MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY)
        avatarViews.forEach { avatarView ->
            if (avatarView.visibility == VISIBLE) {
                avatarView.measure(childMeasureSpec, childMeasureSpec)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val itemCount = urls.size.coerceIn(1, 3)
        // The step is the avatar size minus 8dp, so 30dp avatars start at 0, 22 and 44dp; a single
        // avatar has step 0.
        val avatarSize = getAvatarSize()
        // 相邻头像左边缘的间距（相互重叠 8dp）
        val avatarStep = if (itemCount <= 1) 0 else avatarSize - dpToPx(8)
        val availableHeight = height - paddingTop - paddingBottom
        
        // 垂直居中
        val startY = paddingTop + (availableHeight - avatarSize) / 2
        
        avatarViews.forEachIndexed { index, avatarView ->
            if (avatarView.visibility == VISIBLE) {
                // Rows start at paddingLeft; only the vertical axis is centered.
                val childLeft = paddingLeft + index * avatarStep
                avatarView.layout(
                    childLeft,
                    startY,
                    childLeft + avatarSize,
                    startY + avatarSize
                )
            }
        }
    }

    /**
     * urls is checked at click time, so the fallback avatar shown for an empty list never calls
     * the listener (0 < 0 fails).
     */
    fun setOnActorClickListener(listener: (Int) -> Unit) {
        avatarViews.forEachIndexed { index, avatarView ->
            avatarView.setOnClickListener {
                if (index < urls.size) {
                    listener(index)
                }
            }
        }
    }

    /**
     * 53dp for zero or one URL and 30dp otherwise, shrunk to the smaller side of the measured
     * content area when the parent gives less room.
     */
    private fun getAvatarSize(): Int {
        val size = if (urls.size <= 1) dpToPx(53) else dpToPx(30)
        val availableWidth = (measuredWidth - paddingLeft - paddingRight).coerceAtLeast(0)
        val availableHeight = (measuredHeight - paddingTop - paddingBottom).coerceAtLeast(0)
        return min(size, min(availableWidth, availableHeight))
    }

    companion object {
        /**
         * A corner size of half the side makes each avatar a circle; all instances share this one
         * model.
         */
        private val avatarShape = ShapeAppearanceModel.builder()
            .setAllCornerSizes(RelativeCornerSize(0.5f))
            .build()
    }
}
