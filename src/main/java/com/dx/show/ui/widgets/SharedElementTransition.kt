/*
 * Animates the view that holds a video surface from filling its container into the band above a
 * panel, and back when the panel is detached. attachSharedView registers pre-draw listeners. Once
 * both views are laid out, updateIfLaidOut prepares the transition once by measuring the surface,
 * then animates or snaps currentBounds toward startBounds. Every bounds change goes through
 * applyTransform, which scales and translates the container's direct child holding the surface,
 * clips the container and, when present, refits a still image by matrix. restoreViewState undoes
 * these changes and clears the prepared state, so a later pass prepares afresh.
 */
package com.dx.show.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Matrix.ScaleToFit
import android.graphics.Rect
import android.graphics.RectF
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnPreDrawListener
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import app.resources.DimenIds
import app.resources.ResourceIds

internal class SharedElementTransition(
  private val videoContainer: () -> View?,
  private val videoAspectRatio: () -> Float?,
  private val statusBarTop: (() -> Int?)?
) {
  /**
   * The panel whose screen position sets the lower edge of startBounds; null when no panel is
   * attached.
   */
  private var sharedView: View? = null
  private var animator: ValueAnimator? = null
  private var container: ViewGroup? = null
  /**
   * Set by prepareTransition; non-null means the prepared state below is filled in.
   */
  private var sourceView: View? = null
  /**
   * The ancestor of sourceView that is a direct child of container; it receives the scale and
   * translation.
   */
  private var animatedView: View? = null
  private var viewState: ViewTransformSnapshot? = null
  private var imageView: ImageView? = null
  private var originalScaleType: ScaleType? = null
  private val savedImageMatrix = Matrix()
  private val imageMatrix = Matrix()
  private val imageBounds = RectF()
  /**
   * All bounds are in container coordinates: fullBounds is the whole container, currentBounds the
   * animated region, and startBounds and targetBounds where it is heading.
   */
  private val fullBounds = RectF()
  private val currentBounds = RectF()
  private val targetBounds = RectF()
  private val startBounds = RectF()
  private val clipRect = Rect()
  private var savedClipBounds: Rect? = null
  private var imageClipBounds: Rect? = null
  /**
   * Runs from 0, where the video fills the container, to 1, the panel layout. It turns on the
   * status-bar clip and changes sizing only when aspectRatio is at most 1.
   */
  private var progress = 0f
  private var statusBarOffset = 0f
  private val sourceBounds = RectF()
  private val transitionBounds = RectF()
  private val panelLocation = IntArray(2)
  private val containerLocation = IntArray(2)
  private var aspectRatio = 0f

  /**
   * Set on attach so the first laid-out pass animates to startBounds instead of snapping.
   */
  private var awaitingLayout = false
  private var observers = emptyList<ViewTreeObserver>()

  fun attachSharedView(view: View?) {
    if (view == sharedView) {
      return
    }

    // Dropping listeners and the running animation first stops a return animation where it is, and
    // the next one starts from the current bounds.
    removePreDrawListeners()
    cancelAnimation()
    sharedView = view
    // Detaching animates back to full size with restoring set, so the saved state is put back at
    // the end; with nothing prepared there is nothing to animate.
    if (view == null) {
      awaitingLayout = false
      if (sourceView != null) {
        animateTo(fullBounds, restoring = true)
      } else {
        restoreViewState()
      }
      return
    }

    val videoContainer = this.videoContainer() as? ViewGroup ?: return
    // A different container makes the prepared state stale, since it was measured inside the old
    // one.
    if (container != videoContainer) {
      restoreViewState()
      container = videoContainer
    }

    awaitingLayout = true
    // distinct keeps the listener from being added twice when both views share one tree observer.
    observers = listOf(view.viewTreeObserver, videoContainer.viewTreeObserver).distinct()
    observers.forEach { it.addOnPreDrawListener(preDrawListener) }
    // Forces a draw pass so the pre-draw listener runs even if nothing else changes.
    view.invalidate()
  }

  fun onViewUpdated(view: View) {
    if (view == sharedView) {
      updateIfLaidOut()
    }
  }

  fun release() {
    removePreDrawListeners()
    cancelAnimation()
    sharedView = null
    restoreViewState()
  }

  private val preDrawListener =
    OnPreDrawListener {
      updateIfLaidOut()
      // Returning true lets the draw go ahead.
      true
    }

  private fun updateIfLaidOut() {
    val panel = sharedView ?: return
    val videoContainer = container ?: return
    // Waits until both views have a size and no layout is pending, and while no animation runs.
    // prepareTransition runs only while sourceView is null, so once per prepared state.
    if (
      !panel.isLaidOut ||
        panel.height == 0 ||
        videoContainer.width == 0 ||
        videoContainer.height == 0 ||
        animator != null ||
        panel.isLayoutRequested ||
        videoContainer.isLayoutRequested ||
        !captureStartBounds(panel, videoContainer) ||
        sourceView == null && !prepareTransition(videoContainer)
    ) {
      return
    }

    if (awaitingLayout) {
      awaitingLayout = false
      animateTo(startBounds)
      return
    }

    // After the entry animation, later passes snap to the new startBounds, so the video follows
    // panel moves without animating.
    if (startBounds != currentBounds) {
      currentBounds.set(startBounds)
      applyTransform()
    }
  }

  /**
   * Sets startBounds to a container-wide band from the status bar top down to the panel's top plus
   * panelHeight. With status bar top 80, container at screen y 0, panel at y 200 and panelHeight
   * 400, it is (0, 80, width, 600). The bottom stays at least 1 px below the top.
   */
  private fun captureStartBounds(panel: View, videoContainer: ViewGroup): Boolean {
    // A provider that is set but has no value yet means the bounds cannot be measured.
    val top =
      if (statusBarTop != null) {
        statusBarTop.invoke() ?: return false
      } else {
        // Without a provider, the root window's status bar inset is used, or 0 when no insets are
        // available.
        ViewCompat.getRootWindowInsets(videoContainer)
          ?.getInsets(WindowInsetsCompat.Type.statusBars())
          ?.top ?: 0
      }
    panel.getLocationOnScreen(panelLocation)
    videoContainer.getLocationOnScreen(containerLocation)

    val panelHeight =
      videoContainer.resources.getDimensionPixelSize(DimenIds.panelHeight)
    statusBarOffset = (top - containerLocation[1]).toFloat()
    val bottom = (panelLocation[1] + panelHeight - containerLocation[1]).toFloat()
    startBounds.set(
      0f,
      statusBarOffset,
      videoContainer.width.toFloat(),
      bottom.coerceAtLeast(statusBarOffset + 1f)
    )
    return true
  }

  /**
   * Moves currentBounds and progress from where they are toward targetBounds and targetProgress (0
   * when restoring, 1 otherwise); if already there it returns at once, still restoring when asked.
   */
  private fun animateTo(targetBounds: RectF, restoring: Boolean = false) {
    val targetProgress = if (restoring) 0f else 1f
    if (targetBounds == currentBounds && progress == targetProgress) {
      if (restoring) {
        restoreViewState()
      }
      return
    }

    this.targetBounds.set(targetBounds)
    val transition = ValueAnimator.ofFloat(0f, 1f).apply {
      duration = 260L
      interpolator = DecelerateInterpolator()
      addUpdateListener(TransitionUpdateListener(restoring, targetProgress))
      addListener(
        object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            // Cleared so updateIfLaidOut, which waits while animator is non-null, can resume.
            animator = null
            if (restoring) {
              restoreViewState()
            }
          }
        }
      )
    }
    animator = transition
    transition.start()
  }

  private fun cancelAnimation() {
    // Listeners go before cancel, because cancel delivers onAnimationEnd, which would otherwise
    // run restoreViewState for a restoring animation.
    animator?.removeAllListeners()
    animator?.removeAllUpdateListeners()
    animator?.cancel()
    animator = null
  }

  private fun prepareTransition(videoContainer: ViewGroup): Boolean {
    val source = findSurfaceView(videoContainer) ?: return false
    if (source.width == 0 || source.height == 0) {
      return false
    }
    val targetAspectRatio = videoAspectRatio() ?: return false
    // The negated comparison also rejects NaN.
    if (!(targetAspectRatio > 0f)) {
      return false
    }
    aspectRatio = targetAspectRatio
    sourceView = source

    // findSurfaceView searched inside videoContainer, so this walk ends at its direct child.
    var view = source
    while (view.parent != videoContainer) {
      view = view.parent as View
    }
    animatedView = view
    viewState = ViewTransformSnapshot(view)
    sourceBounds.set(0f, 0f, source.width.toFloat(), source.height.toFloat())
    mapToContainer(source, videoContainer, sourceBounds)
    // Reshapes the surface rect to the video ratio around its center: a wider-than-tall video fits
    // inside it, otherwise it fills the surface width. A 1080x1920 surface with ratio 16/9 gives
    // height min(1920, 607.5) = 607.5 and width 1080.
    val sourceHeight =
      if (targetAspectRatio > 1f) {
        min(sourceBounds.height(), sourceBounds.width() / targetAspectRatio)
      } else {
        max(sourceBounds.height(), sourceBounds.width() / targetAspectRatio)
      }
    val centerX = sourceBounds.centerX()
    val centerY = sourceBounds.centerY()
    val width = sourceHeight * targetAspectRatio
    sourceBounds.set(
      centerX - width / 2f,
      centerY - sourceHeight / 2f,
      centerX + width / 2f,
      centerY + sourceHeight / 2f
    )
    transitionBounds.set(sourceBounds)
    fullBounds.set(0f, 0f, videoContainer.width.toFloat(), videoContainer.height.toFloat())
    currentBounds.set(fullBounds)
    savedClipBounds = videoContainer.clipBounds
    progress = 0f

    // The pivot is stored in container coordinates so applyTransform can scale about it in the
    // same space as the bounds.
    val pivot = RectF(view.pivotX, view.pivotY, view.pivotX, view.pivotY)
    mapToContainer(view, videoContainer, pivot)
    viewState?.apply {
      pivotX = pivot.left
      pivotY = pivot.top
    }
    imageView =
      (videoContainer.parent as? View)?.findViewById(ResourceIds.videoImage)
    imageClipBounds = imageView?.clipBounds
    return true
  }

  /**
   * Depth-first from the last child, so the child drawn on top wins; invisible views and their
   * subtrees are skipped.
   */
  private fun findSurfaceView(view: View): View? {
    if (view.visibility != View.VISIBLE) {
      return null
    }

    return when (view) {
      is TextureView -> view
      is SurfaceView -> view
      is ViewGroup -> {
        for (index in view.childCount - 1 downTo 0) {
          findSurfaceView(view.getChildAt(index))?.let { return it }
        }
        null
      }
      else -> null
    }
  }

  /**
   * Applies each view's transform matrix and then its position in its parent, up to container;
   * view must be container or lie inside it.
   */
  private fun mapToContainer(view: View, container: ViewGroup, bounds: RectF) {
    var current = view
    while (current != container) {
      current.matrix.mapRect(bounds)
      bounds.offset(current.left.toFloat(), current.top.toFloat())
      current = current.parent as View
    }
  }

  private fun applyTransform() {
    val view = animatedView ?: return
    val snapshot = viewState ?: return
    // transitionBounds is a rect of the video ratio centered in currentBounds. Its height starts
    // by the same fit rule as sourceBounds and, for ratios at most 1, moves to the full bounds
    // height as progress nears 1: for 1080x600 bounds and ratio 0.5625 it is 1920 at 0, 1260 at
    // 0.5 and 600 at 1.
    val fittedHeight = currentBounds.width() / aspectRatio
    val startHeight =
      if (aspectRatio > 1f) {
        min(currentBounds.height(), fittedHeight)
      } else {
        max(currentBounds.height(), fittedHeight)
      }
    val standardHeight =
      if (aspectRatio > 1f) min(currentBounds.height(), fittedHeight) else currentBounds.height()
    val imageProgress = progress
    val height = startHeight + (standardHeight - startHeight) * imageProgress
    val width = height * aspectRatio
    val centerX = currentBounds.centerX()
    val centerY = currentBounds.centerY()
    transitionBounds.set(
      centerX - width / 2f,
      centerY - height / 2f,
      centerX + width / 2f,
      centerY + height / 2f
    )

    // Once progress leaves 0, nothing is drawn above the status bar offset.
    val topLimit = if (progress > 0f) max(currentBounds.top, statusBarOffset) else currentBounds.top
    clipRect.set(
      currentBounds.left.roundToInt(),
      topLimit.roundToInt(),
      currentBounds.right.roundToInt(),
      currentBounds.bottom.roundToInt()
    )
    container?.clipBounds = clipRect

    // A point p maps to pivot + scale * (p - pivot) + translation, so these translations put the
    // center of sourceBounds on the center of transitionBounds, on top of the saved start values.
    val scale = transitionBounds.width() / sourceBounds.width()
    view.scaleX = snapshot.startScaleX * scale
    view.scaleY = snapshot.startScaleY * scale
    view.translationX =
      snapshot.startTranslationX +
        transitionBounds.centerX() -
        (snapshot.pivotX + scale * (sourceBounds.centerX() - snapshot.pivotX))
    view.translationY =
      snapshot.startTranslationY +
        transitionBounds.centerY() -
        (snapshot.pivotY + scale * (sourceBounds.centerY() - snapshot.pivotY))

    imageView?.let { image ->
      if (image.visibility != View.VISIBLE) {
        return@let
      }
      val drawable = image.drawable ?: return@let
      if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
        return@let
      }
      // The image's own scale type and matrix are saved once, the first time it is used, so
      // restoreViewState can put them back.
      if (originalScaleType == null) {
        originalScaleType = image.scaleType
        savedImageMatrix.set(image.imageMatrix)
      }
      image.clipBounds = clipRect
      if (image.scaleType != ScaleType.MATRIX) {
        image.scaleType = ScaleType.MATRIX
      }
      imageBounds.set(
        0f,
        0f,
        drawable.intrinsicWidth.toFloat(),
        drawable.intrinsicHeight.toFloat()
      )
      // Fits the drawable, centered, into transitionBounds so the still image lines up with the
      // moving video.
      imageMatrix.setRectToRect(imageBounds, transitionBounds, ScaleToFit.CENTER)
      image.imageMatrix = imageMatrix
    }
  }

  /**
   * Puts back clip bounds, transforms and image settings, then clears the prepared state so the
   * next laid-out pass prepares from scratch.
   */
  private fun restoreViewState() {
    val videoContainer = container
    videoContainer?.clipBounds = savedClipBounds

    val view = animatedView
    val snapshot = viewState
    if (view != null && snapshot != null) {
      view.scaleX = snapshot.startScaleX
      view.scaleY = snapshot.startScaleY
      view.translationX = snapshot.startTranslationX
      view.translationY = snapshot.startTranslationY
    }
    val image = imageView
    val scaleType = originalScaleType
    if (image != null && scaleType != null) {
      image.scaleType = scaleType
      image.imageMatrix = savedImageMatrix
      image.clipBounds = imageClipBounds
    }

    sourceView = null
    animatedView = null
    viewState = null
    container = null
    imageView = null
    originalScaleType = null
    savedClipBounds = null
    imageClipBounds = null
    fullBounds.setEmpty()
    currentBounds.setEmpty()
    progress = 0f
    statusBarOffset = 0f
    sourceBounds.setEmpty()
    transitionBounds.setEmpty()
    awaitingLayout = false
  }

  private fun removePreDrawListeners() {
    // Observers that are no longer alive are skipped, since using one throws.
    observers.filter(ViewTreeObserver::isAlive).forEach {
      it.removeOnPreDrawListener(preDrawListener)
    }
    observers = emptyList()
  }

  /**
   * Transform values of animatedView at prepare time; pivotX and pivotY are set afterwards in
   * container coordinates.
   */
  private class ViewTransformSnapshot(view: View) {
    val startScaleX = view.scaleX
    val startScaleY = view.scaleY
    val startTranslationX = view.translationX
    val startTranslationY = view.translationY
    var pivotX = 0f
    var pivotY = 0f
  }

  /**
   * Each frame moves currentBounds and progress by the share of the remaining gap that the
   * animated value just covered, so a target that changes mid-animation is followed without a
   * jump.
   */
  private inner class TransitionUpdateListener(
    private val restoring: Boolean,
    private val targetProgress: Float
  ) : ValueAnimator.AnimatorUpdateListener {
    private var lastValue = 0f

    override fun onAnimationUpdate(animation: ValueAnimator) {
      val value = animation.animatedValue as Float
      // A repeated value carries no movement; the first frame, at 0, is skipped this way too.
      if (value == lastValue) {
        return
      }
      if (!restoring) {
        val panel = sharedView
        val videoContainer = container
        // On entry the band is measured again each frame and becomes the new target, so the
        // animation follows the panel.
        if (panel != null && videoContainer != null && captureStartBounds(panel, videoContainer)) {
          targetBounds.set(startBounds)
        }
      }
      // With lastValue 0.5 and value 0.75, fraction is 0.5, half the remaining gap, which on a
      // fixed target matches plain interpolation. Value 1 is taken apart to avoid dividing by zero
      // and to land exactly on target.
      val fraction = if (value == 1f) 1f else (value - lastValue) / (1f - lastValue)
      lastValue = value
      currentBounds.set(
        lerp(fraction, currentBounds.left, targetBounds.left),
        lerp(fraction, currentBounds.top, targetBounds.top),
        lerp(fraction, currentBounds.right, targetBounds.right),
        lerp(fraction, currentBounds.bottom, targetBounds.bottom)
      )
      progress = lerp(fraction, progress, targetProgress)
      if (value == 1f) {
        currentBounds.set(targetBounds)
        progress = targetProgress
      }
      applyTransform()
    }

    private fun lerp(fraction: Float, from: Float, to: Float): Float {
      return from + (to - from) * fraction
    }
  }
}
