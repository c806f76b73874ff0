/*
 * Shows a chat message with an avatar and a bubble on one side, draws a triangular arrow from the
 * active bubble toward its avatar, and plays an entry motion: the avatars and badge fade in, then
 * the content slides out from behind the avatar. One progress value drives the motion, and its
 * setter writes alpha and translationX onto the children. onLayout reapplies that value because
 * the translation depends on laid-out positions. startMotionAnimation waits for the next pre-draw
 * before animating, and cancelPendingAnimations or finishMotion stop it.
 */
package com.dx.show.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import app.resources.AppResources

class ChatMessageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var leftAvatar: View
    private lateinit var rightAvatar: View
    private lateinit var leftBubble: View
    private lateinit var rightBubble: View
    /**
     * Filled in onFinishInflate, so messageMotionProgress must not be set before inflation; these
     * views slide, and drawChild clips them while the motion runs.
     */
    private lateinit var contentViews: List<View>
    private lateinit var fadingViews: List<View>

    private val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arrowPath = Path()
    private val arrowWidth = resources.getDimension(AppResources.DimenIds.chatArrowWidth)
    private val arrowHalfHeight = resources.getDimension(AppResources.DimenIds.chatArrowHeight) / 2f
    private val interpolator = DecelerateInterpolator()

    // First the fading views appear, then the content slides in from the avatar side.
    var messageMotionProgress = 1f
        set(value) {
            // Progress maps onto the 480 ms motion: the first 120 ms fade and the last 360 ms
            // slide with deceleration. At 0.5, elapsed is 240, so alpha is 1 and slide progress is
            // 120/360 = 0.33, eased to about 0.56.
            field = value.coerceIn(0f, 1f)
            val elapsed = field * MOTION_DURATION
            val alphaProgress = (elapsed / FADE_DURATION.toFloat())
                .coerceIn(0f, 1f)
            val motionElapsed = elapsed - FADE_DURATION
            val motionProgress = (motionElapsed / SLIDE_DURATION.toFloat())
                .coerceIn(0f, 1f)
            val easedMotionProgress = interpolator.getInterpolation(motionProgress)

            fadingViews.forEach { it.alpha = alphaProgress }

            val avatar = getActiveAvatar()
            val bubble = getActiveBubble()
            // The avatar counts as right-side when it starts right of the bubble; the content edge
            // used is the one farthest from the avatar, or the bubble's edge when no content view
            // is visible.
            val rightSide = avatar.left > bubble.left
            val visibleContentViews = contentViews.filter { it.visibility == VISIBLE }
            val avatarSideEdge = if (rightSide) avatar.left else avatar.right
            val contentSideEdge = if (rightSide) {
                visibleContentViews.minOfOrNull { it.left } ?: bubble.left
            } else {
                visibleContentViews.maxOfOrNull { it.right } ?: bubble.right
            }
            // At eased progress 0 the content's far edge meets the avatar's inner edge, which puts
            // all of the content in the region the clip hides; at 1 the translation is 0.
            val translation = (avatarSideEdge - contentSideEdge) * (1f - easedMotionProgress)
            contentViews.forEach { it.translationX = translation }
            invalidate()
        }
    private var motionAnimator: ValueAnimator? = null
    private var preDrawListener: OneShotPreDrawListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        leftAvatar = findViewById(AppResources.ResourceIds.leftAvatar)
        rightAvatar = findViewById(AppResources.ResourceIds.rightAvatar)
        leftBubble = findViewById(AppResources.ResourceIds.leftBubble)
        rightBubble = findViewById(AppResources.ResourceIds.rightBubble)
        contentViews = listOf(
            leftBubble,
            rightBubble,
            findViewById(AppResources.ResourceIds.contentMain),
            findViewById(AppResources.ResourceIds.leftContentFooter),
            findViewById(AppResources.ResourceIds.rightContentFooter),
            findViewById(AppResources.ResourceIds.leftContentHeader),
            findViewById(AppResources.ResourceIds.rightContentHeader),
            findViewById(AppResources.ResourceIds.leftContentMiddle),
            findViewById(AppResources.ResourceIds.rightContentMiddle),
            findViewById(AppResources.ResourceIds.contentExtra)
        )
        fadingViews = listOf(
            leftAvatar,
            rightAvatar,
            findViewById(AppResources.ResourceIds.avatarBadge)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Reassigning runs the setter again, so the translation follows the new child positions.
        messageMotionProgress = messageMotionProgress
    }

    override fun dispatchDraw(canvas: Canvas) {
        val avatar = getActiveAvatar()
        val bubble = getActiveBubble()
        // The arrow is skipped when either active view is hidden, the bubble has no background, or
        // the bubble is shorter than the arrow, which the clamp below needs.
        if (
            avatar.visibility != VISIBLE ||
            bubble.visibility != VISIBLE ||
            bubble.background == null ||
            bubble.height < arrowHalfHeight * 2f
        ) {
            super.dispatchDraw(canvas)
            return
        }

        val rightSide = avatar.left > bubble.left
        val anchorX = bubble.x + if (rightSide) bubble.width else 0
        // The arrow aims at the avatar's vertical centre, clamped inside the bubble: with bubble.y
        // 10, bubble height 20, avatar height 40 and half height 6, the value 30 is clamped to 24.
        val centerY = (bubble.y + avatar.height / 2f)
            .coerceIn(bubble.y + arrowHalfHeight, bubble.y + bubble.height - arrowHalfHeight)

        arrowPath.rewind()
        arrowPath.moveTo(anchorX, centerY - arrowHalfHeight)
        arrowPath.lineTo(anchorX + if (rightSide) arrowWidth else -arrowWidth, centerY)
        arrowPath.lineTo(anchorX, centerY + arrowHalfHeight)
        arrowPath.close()

        arrowPaint.color = ContextCompat.getColor(
            context,
            if (bubble == rightBubble) AppResources.ColorIds.chatRightBubble else AppResources.ColorIds.chatLeftBubble
        )

        // The arrow is drawn before the children so it sits beneath them, and the restore keeps
        // the clip off super.dispatchDraw.
        val count = canvas.save()
        clipOutsideAvatar(canvas)
        canvas.drawPath(arrowPath, arrowPaint)
        canvas.restoreToCount(count)
        super.dispatchDraw(canvas)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // Clipping is skipped once the motion is done and for views outside contentViews; coerceIn
        // in the setter makes the finished value exactly 1f.
        if (messageMotionProgress == 1f || child !in contentViews) {
            return super.drawChild(canvas, child, drawingTime)
        }

        val count = canvas.save()
        clipOutsideAvatar(canvas)
        val changed = super.drawChild(canvas, child, drawingTime)
        canvas.restoreToCount(count)
        return changed
    }

    override fun onDetachedFromWindow() {
        finishMotion()
        super.onDetachedFromWindow()
    }

    fun startMotionAnimation(onStarted: () -> Unit) {
        if (preDrawListener != null || motionAnimator != null) return

        // A pending or running motion makes the call a no-op. Otherwise the content hides at once,
        // and the animator waits for a pre-draw so positions are laid out; if the view was
        // detached by then, neither onStarted nor the animator runs.
        resetProgressIfIdle()
        preDrawListener = OneShotPreDrawListener.add(this) {
            preDrawListener = null
            if (!isAttachedToWindow) return@add

            onStarted()
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = MOTION_DURATION
                // Time runs linearly here because the setter eases the slide phase itself.
                interpolator = LinearInterpolator()
                addUpdateListener { messageMotionProgress = it.animatedValue as Float }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        motionAnimator = null
                    }
                })
            }
            motionAnimator = animator
            animator.start()
        }
    }

    fun resetProgressIfIdle() {
        // Does nothing while a motion is pending or running, so it never snaps an animation back
        // to the start.
        if (preDrawListener == null && motionAnimator == null) {
            messageMotionProgress = 0f
        }
    }

    fun cancelPendingAnimations() {
        preDrawListener?.removeListener()
        preDrawListener = null
        motionAnimator?.cancel()
        motionAnimator = null
    }

    fun finishMotion() {
        cancelPendingAnimations()
        messageMotionProgress = 1f
    }

    private fun clipOutsideAvatar(canvas: Canvas) {
        val avatar = getActiveAvatar()
        // Keeps only the bubble's side of the avatar: 0 to avatar.x when the avatar is on the
        // right, otherwise from its right edge to the layout's width.
        if (avatar.left > getActiveBubble().left) {
            canvas.clipRect(0f, 0f, avatar.x, height.toFloat())
        } else {
            canvas.clipRect(avatar.x + avatar.width, 0f, width.toFloat(), height.toFloat())
        }
    }

    private fun getActiveAvatar(): View = if (rightAvatar.visibility == VISIBLE) {
        rightAvatar
    } else {
        leftAvatar
    }

    private fun getActiveBubble(): View = if (rightBubble.visibility == VISIBLE) {
        rightBubble
    } else {
        leftBubble
    }

    private companion object {
        /**
         * FADE_DURATION plus SLIDE_DURATION equals MOTION_DURATION (120 + 360 = 480), so the slide
         * ends exactly at progress 1.
         */
        const val MOTION_DURATION = 480L
        const val FADE_DURATION = 120L
        const val SLIDE_DURATION = 360L
    }

}
